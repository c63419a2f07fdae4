// Stand-in for the more-games library: the kind of notification a forced request names.
package com.hg.android.mg.notifications;

public class Notification {
}
