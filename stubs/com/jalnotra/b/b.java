// Stand-in for the ad SDK: the fields of an ad request, kept by the names the caller uses;
// unset fields read as "".
package com.jalnotra.b;

import java.util.HashMap;

public class b {
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	private Object get(String key) {
		Object v = values.get(key);
		return v == null ? "" : v;
	}

	public void setAppId(String v) { values.put("appId", v); }
	public void setAppName(String v) { values.put("appName", v); }
	public void setAdSize(String v) { values.put("adSize", v); }
	public void s(Integer v) { values.put("s", v); }
	public void t(Integer v) { values.put("t", v); }
	public void r(Integer v) { values.put("r", v); }
	public void q(Integer v) { values.put("q", v); }
	public void p(Integer v) { values.put("p", v); }
	public void o(Integer v) { values.put("o", v); }
	public void n(Integer v) { values.put("n", v); }
	public void i(Integer v) { values.put("i", v); }
	public void g(Integer v) { values.put("g", v); }
	public void f(Integer v) { values.put("f", v); }
	public void u(Integer v) { values.put("u", v); }
	public void v(Object v) { values.put("v", v); }
	public void G(String v) { values.put("G", v); }
	public void H(String v) { values.put("H", v); }
	public void F(String v) { values.put("F", v); }
	public void B(String v) { values.put("B", v); }
	public void A(String v) { values.put("A", v); }
	public void z(String v) { values.put("z", v); }
	public void D(String v) { values.put("D", v); }
	public void C(String v) { values.put("C", v); }
	public void E(String v) { values.put("E", v); }
	public void w(String v) { values.put("w", v); }
	public void x(String v) { values.put("x", v); }
	public void y(String v) { values.put("y", v); }
	public void a(Double v) { values.put("a", v); }

	public Object getAppId() { return get("appId"); }
	public Object getAppName() { return get("appName"); }
	public Object getAdSize() { return get("adSize"); }
	public Object getTime() { return get("time"); }
	public Object getUuid() { return get("uuid"); }
	public Object getNetType() { return get("netType"); }
	public Object D() { return get("D"); }
	public Object o() { return get("o"); }
	public Object p() { return get("p"); }
	public Object t() { return get("t"); }
	public Object r() { return get("r"); }
	public Object q() { return get("q"); }
	public Object s() { return get("s"); }
	public Object C() { return get("C"); }
	public Object B() { return get("B"); }
	public Object n() { return get("n"); }
	public Object A() { return get("A"); }
	public Object z() { return get("z"); }
	public Object y() { return get("y"); }
	public Object w() { return get("w"); }
	public Object x() { return get("x"); }
	public Object i() { return get("i"); }
	public Object m() { return get("m"); }
	public Object u() { return get("u"); }
	public Object v() { return get("v"); }
	public Object t_3() { return get("t_3"); }
	public Object l() { return get("l"); }
	public Object a() { return get("a"); }
}
