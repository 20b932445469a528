/*
 * Each constant carries the code that getGenderString returns; UNKNOWN gives the empty string, not
 * null.
 */
package com.zaldaren.adhandler.obj;

/**
 * The user's gender as the ad request's gender parameter takes it.
 */
public enum Gender {
	UNKNOWN(""), MALE("m"), FEMALE("f");

	private final String genderString;

	Gender(String genderString) {
		this.genderString = genderString;
	}

	public String getGenderString() {
		return genderString;
	}
}
