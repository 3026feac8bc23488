/*
 * Holds one shared Gson for turning JSON text into model objects and back.
 */
package com.lanvilio.videophone.util;

import com.lanvilio.base.util.YLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class YSonUtil {


	public static final String TAG = "YSonUtil";
	public static final Gson gson = new GsonBuilder()
			.enableComplexMapKeySerialization()
			.serializeNulls()
			.setPrettyPrinting()
			.setVersion(1.0)
			.create();

	public static <T> T convertJson2Model(String json, Class<T> classOfT) throws JsonSyntaxException {

			// Any failure, not only bad syntax, yields null, so callers must check for null.
			try {
				T result = gson.fromJson(json, classOfT);
				return result;
			} catch (Exception e) {
				return null;
			}
	}

	public static String convertModel2Json(Object src) throws JsonSyntaxException {
		String result = "";
		try {
			result = gson.toJson(src);

		} catch (Exception e) {
			YLog.e(TAG, "json covert error:" + src.getClass().getSimpleName());
			throw new JsonSyntaxException("convert error");
		}
		return result;
	}

}
