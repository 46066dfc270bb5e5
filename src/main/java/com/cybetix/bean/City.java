/*
 * Holds a city's name and number and is Serializable, so an array of cities can travel in an
 * intent extra; the school search sends the number as CityId.
 */
package com.cybetix.bean;

import java.io.Serializable;

public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
