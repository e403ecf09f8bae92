/*
 * Stand-in for the app engine's call context: the JSON params of a page script's call to a module
 * method, and success() that hands each answer back to the caller.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {
	private final JSONObject params;
	private final Consumer<JSONObject> caller;

	public UZModuleContext(String params, Consumer<JSONObject> caller) throws JSONException {
		this.params = new JSONObject(params);
		this.caller = caller;
	}

	public String optString(String name) {
		return params.optString(name);
	}

	public JSONObject optJSONObject(String name) {
		return params.optJSONObject(name);
	}

	public void success(JSONObject json, boolean delete) {
		caller.accept(json);
	}
}
