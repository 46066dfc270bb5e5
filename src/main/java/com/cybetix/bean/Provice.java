package com.cybetix.bean;

import java.util.List;

/**
 * Holds a province's name and its list of City entries; unlike City, it does not implement
 * Serializable.
 */
public class Provice {
	private String name;
	private List<City> citys;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCitys() {
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}
}
