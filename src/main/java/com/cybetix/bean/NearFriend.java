/*
 * Plain data holder for a nearby friend: the same string fields as Friend plus a distance kept as
 * text.
 */
package com.cybetix.bean;

public class NearFriend {
	public String id;
	public String name;
	public String loginName;
	public String imagepath;
	public String distance;
	public NearFriend(String id,String name,String loginName,String imagepath,String distance){
		this.id=id;
		this.name=name;
		this.loginName=loginName;
		this.imagepath=imagepath;
		this.distance=distance;
	}
	public NearFriend(){
		
	}
}
