/*
 * Wraps ksoap2 calls to the web service and formats or parses dates in fixed patterns.
 * getWebServiceResult builds a SOAP 1.1 request in a fixed namespace from the named parameters and
 * returns the response body; callers read property 0 as the result string.
 */
package com.caltario.appcoldchain.util;

import android.content.Context;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 调用webservice和日期处理的工具类
 */
public class EquUtil {
	private static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * 调用wsdl地址上webservice的method方法，params为命名参数，返回结果的第一个属性为方法的返回串
	 */
	public static SoapObject getWebServiceResult(String wsdl, String method,
			Map<String, Object> params) throws Exception {
		SoapObject request = new SoapObject(NAMESPACE, method);
		for (Map.Entry<String, Object> e : params.entrySet()) {
			request.addProperty(e.getKey(), e.getValue());
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet mode makes ksoap2 encode the request in the form ASP.NET-style services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(wsdl);
		// The SOAP action is the namespace followed by the method name; transport errors propagate
		// to the caller as exceptions.
		transport.call(NAMESPACE + method, envelope);
		return (SoapObject) envelope.bodyIn;
	}

	/**
	 * 当前版本名，获取出错时为空串
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.d("caltario", "获取版本出错，错误内容：" + e.getMessage());
		}
		return "";
	}

	//当前日期时间，列表的最后更新时间
	public static String getCurrentDateTime() {
		// A new formatter is created on every call, because SimpleDateFormat instances are not
		// thread-safe to share.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	//当前日期 yyyy-MM-dd
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/**
	 * yyyy-MM-dd串转为日期，无法解析时为当前日期
	 */
	public static Date switchStringToDate2(String str) {
		try {
			// parse reads only the leading yyyy-MM-dd part and ignores trailing text such as a
			// time; null or unparsable input falls back to the current moment, so callers cannot
			// tell a bad string from today.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(str);
		} catch (Exception e) {
			Log.d("caltario", "日期转换出错，错误内容：" + e.getMessage());
		}
		return new Date();
	}
}
