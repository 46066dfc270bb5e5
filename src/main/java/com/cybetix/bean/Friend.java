/*
 * Plain data holder for a friend entry: id, display name, login name and image path, all public
 * strings.
 */
package com.cybetix.bean;

public class Friend {
	public String id;
	public String name;
	public String loginName;
	public String imagepath;
	public Friend(String id,String name,String loginName,String imagepath){
		this.id=id;
		this.name=name;
		this.loginName=loginName;
		this.imagepath=imagepath;
	}
	public Friend(){
		
	}
}
