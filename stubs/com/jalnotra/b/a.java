// Stand-in for the ad SDK: an ad as the server would describe it. Set by its setters.
package com.jalnotra.b;

public class a {
	private Integer kind = Integer.valueOf(0);
	private String images;
	private String imagesKind2;
	private String filePrefix = "";
	private String clickUrl;
	private int action;
	private String packageName;
	private String appIcon;
	private String appName;
	private String html;
	private Integer width = Integer.valueOf(0);
	private Integer height = Integer.valueOf(0);

	public static a a(a bean) {
		a copy = new a();
		if (bean != null) {
			copy.kind = bean.kind;
			copy.images = bean.images;
			copy.imagesKind2 = bean.imagesKind2;
			copy.filePrefix = bean.filePrefix;
			copy.clickUrl = bean.clickUrl;
			copy.action = bean.action;
			copy.packageName = bean.packageName;
			copy.appIcon = bean.appIcon;
			copy.appName = bean.appName;
			copy.html = bean.html;
			copy.width = bean.width;
			copy.height = bean.height;
		}
		return copy;
	}

	/** Kind of ad: 0, 2, 3, 5 image; 4 html. */
	public Integer j() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = Integer.valueOf(kind);
	}

	/** Image names (comma list) of a kind 2 ad. */
	public String n() {
		return imagesKind2;
	}

	public void setImagesKind2(String images) {
		imagesKind2 = images;
	}

	/** Image names (comma list) of the other kinds. */
	public String k() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	/** Prefix of the local image file names. */
	public String s() {
		return filePrefix;
	}

	public void setFilePrefix(String prefix) {
		filePrefix = prefix;
	}

	public String l() {
		return clickUrl;
	}

	public void setClickUrl(String url) {
		clickUrl = url;
	}

	/** Click action: 2 = download the app, else open the page. */
	public int h() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String h_3() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String g_3() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String f_3() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/** HTML of a kind 4 ad. */
	public String b_4() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public Integer f() {
		return height;
	}

	public Integer g() {
		return width;
	}

	public void setSize(int width, int height) {
		this.width = Integer.valueOf(width);
		this.height = Integer.valueOf(height);
	}
}
