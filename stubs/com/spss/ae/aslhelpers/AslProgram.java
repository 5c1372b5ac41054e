/* Stand-in for the analytic server's ASL program: keeps the functions it creates, in order. */
package com.spss.ae.aslhelpers;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AslProgram {
	private final List<AslFragment> fragments = new ArrayList<AslFragment>();

	public AslFunction createAslFunction(String name, JSONObject configuration) {
		return add(new AslFunction(name, configuration, null));
	}

	public AslFunction createAslFunction(String name, ArrayList<JSONObject> configurations, AslFunction input) {
		return add(new AslFunction(name, configurations, input));
	}

	private AslFunction add(AslFunction function) {
		fragments.add(function);
		return function;
	}

	public List<AslFragment> getFragments() {
		return fragments;
	}
}
