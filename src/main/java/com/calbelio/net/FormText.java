package com.calbelio.net;

/** One text field of a form request. */
public class FormText {
	private final String name;
	private final String value;

	public FormText(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
