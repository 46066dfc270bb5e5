/*
 * Builds a list of Provice objects from a JSON string whose top-level "Table" array holds
 * provinces, each named under "PostName" with its own nested "Table" array of cities carrying
 * "PostName" and "id". A missing key or malformed text makes the org.json calls throw, and the
 * exception propagates, so no partial list is returned.
 */
package com.cybetix.utils;

import com.cybetix.bean.City;
import com.cybetix.bean.Provice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJSON {
	public static List<Provice> parseJSON(String jsonStr) throws Exception{
		List<Provice> provices=new ArrayList<Provice>();
		JSONObject obj=new JSONObject(jsonStr);
		JSONArray proviceArray=obj.getJSONArray("Table");
		for(int i=0;i<proviceArray.length();i++){
			Provice provice=new Provice();
			List<City> citys=new ArrayList<City>();
			JSONObject proviceObj=proviceArray.getJSONObject(i);
			String provicename=proviceObj.getString("PostName");
			JSONArray cityArray=proviceObj.getJSONArray("Table");
			for(int j=0;j<cityArray.length();j++){
				City city=new City();
				JSONObject cityObj=cityArray.getJSONObject(j);
				String cityname=cityObj.getString("PostName");
				String id=cityObj.getString("id");
				city.setName(cityname);
				city.setNumber(id);
				citys.add(city);
			}
			provice.setCitys(citys);
			provice.setName(provicename);
			provices.add(provice);
		}
		return provices;
		
	}
}
