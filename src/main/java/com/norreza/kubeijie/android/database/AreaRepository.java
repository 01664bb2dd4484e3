/*
 * Loads the whole `area` table into memory and arranges it as a three-level tree: provinces (pid
 * 0), the cities of each province, and the counties of each city. `buildTree` must be called
 * before the getters; until then they return null. Lists are matched by index, so `cities.get(i)`
 * belongs to `provinces.get(i)`, and `counties.get(i).get(j)` belongs to `cities.get(i).get(j)`.
 */
package com.norreza.kubeijie.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norreza.kubeijie.android.model.Area;

import java.util.ArrayList;

public class AreaRepository {
    private SQLiteDatabase database;
    private Area[] areas;
    private ArrayList<Area> provinces;
    private ArrayList<ArrayList<Area>> cities;
    private ArrayList<ArrayList<ArrayList<Area>>> counties;

    public AreaRepository(Context context, String dbName) {
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /**
     * Each level is found by scanning every row again, so the cost grows with the square of the
     * row count. With allMode 0, each non-empty city list starts with a placeholder Area of id 0.
     * For example, a province with two cities gets a list of size 3. A province with no cities
     * gets an empty list and no placeholder.
     */
    public void buildTree(int allMode) {
        loadAreas();
        provinces = new ArrayList<Area>();
        cities = new ArrayList<ArrayList<Area>>();
        counties = new ArrayList<>();

        for (Area area : areas) {
            if (area.getPid() == 0) {
                provinces.add(area);
            }
        }

        for (Area p : provinces) {
            ArrayList<Area> list = new ArrayList<Area>();
            for (Area city : areas) {
                if (city.getPid() == p.getAreaId()) {
                    if (list.size() == 0 && allMode == 0 ) {
                        list.add(new Area(0, "", "", 0, "", "", ""));// 添加空数据
                    }
                    list.add(city);
                }
            }
            cities.add(list);
        }
        for (int i = 0; i < cities.size(); i++) {
            ArrayList<ArrayList<Area>> countryList = new ArrayList<>();
            for (int j = 0; j < cities.get(i).size(); j++) {
                ArrayList<Area> county = new ArrayList<>();
                for (Area area : areas) {
                    // The id != 0 check keeps the placeholder city from collecting any counties.
                    // Its county list stays empty, so the county indexes still line up with the
                    // city indexes.
                    if (cities.get(i).get(j).getAreaId() != 0 && area.getPid() == cities.get(i).get(j).getAreaId()) {
                        county.add(area);
                    }
                }
                countryList.add(county);
            }
            counties.add(countryList);
        }

        Log.e("", "getProvince " + areas.length + "    " + provinces.size() + "=====" + cities.size() + "======" + counties.size());
    }

    public Area[] loadAreas() {
        Cursor c = database.rawQuery("SELECT * from area", null);
        areas = new Area[c.getCount()];
        int index = 0;
        while (c.moveToNext()) {
            int areaId = c.getInt(c.getColumnIndex("area_id"));
            String title = c.getString(c.getColumnIndex("title"));
            String shortName = c.getString(c.getColumnIndex("short_name"));
            // Short names longer than four characters are cut to three characters plus "...". For
            // example, a five-character name becomes its first three characters followed by "...",
            // while a four-character name is kept whole.
            if (shortName.length() > 4) {
                shortName = shortName.substring(0, 3) + "...";
            }
            String pinyin = c.getString(c.getColumnIndex("pinyin"));
            int pid = c.getInt(c.getColumnIndex("pid"));
            String firstLetter = c.getString(c.getColumnIndex("first_letter"));
            String abb = c.getString(c.getColumnIndex("abb"));
            Area area = new Area(areaId, title, shortName, pid, pinyin, firstLetter, abb);
            areas[index] = area;
            index++;
        }
        c.close();

        return areas;
    }

    public ArrayList<Area> getProvinces() {
        return provinces;
    }

    public ArrayList<ArrayList<Area>> getCities() {
        return cities;
    }
}
