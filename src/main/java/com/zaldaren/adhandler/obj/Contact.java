/*
 * Immutable: all three fields are final and set once in the constructor, and the class only offers
 * getters for them.
 */
package com.zaldaren.adhandler.obj;

/**
 * A phone contact shown in the social strip.
 */
public class Contact {
	private final String contactId;
	private final String photoId;
	private final String firstName;

	public Contact(String contactId, String photoId, String firstName) {
		this.contactId = contactId;
		this.photoId = photoId;
		this.firstName = firstName;
	}

	public String getContactId() {
		return contactId;
	}

	public String getPhotoId() {
		return photoId;
	}

	public String getFirstName() {
		return firstName;
	}
}
