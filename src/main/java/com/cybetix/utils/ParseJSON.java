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
		JSONArray jsonArray2=obj.getJSONArray("Table");
		for(int i=0;i<jsonArray2.length();i++){
			Provice provice=new Provice();
			List<City> citys=new ArrayList<City>();
			JSONObject obj2=jsonArray2.getJSONObject(i);
			String provicename=obj2.getString("PostName");
			JSONArray jsonArray=obj2.getJSONArray("Table");
			for(int j=0;j<jsonArray.length();j++){
				City city=new City();
				JSONObject obj3=jsonArray.getJSONObject(j);
				String cityname=obj3.getString("PostName");
				String id=obj3.getString("id");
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
