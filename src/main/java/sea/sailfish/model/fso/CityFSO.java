/*
 * Keeps a current city and district plus a list of other cities, read from and written as one
 * semicolon-separated string: city, district, then the other cities. Semicolons are stripped from
 * every stored value, so a value can't split into extra fields when toString output is parsed
 * again.
 */
package sea.sailfish.model.fso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import sea.sailfish.utils.StringUtil;

/**
 * ;隔离，所以如果city里有;就处理掉
 */
public class CityFSO {

    private String curCity = "";

    private String curDistrict = "";

    private List<String> cities = new ArrayList<>();

    public CityFSO() {
    }

    public CityFSO(String s) {
        if (!StringUtil.isNullOrEmpty(s)) {
            List<String> ss = Arrays.asList(s.split(";"));
            // With fewer than two parts everything keeps its defaults; split drops trailing
            // empties, so "a;;" yields one part, while "a;b;c;d" gives city a, district b, list
            // [c, d].
            if (ss.size() < 2) {
                return;
            }
            for (int i = 0; i < ss.size(); ++ i) {
                ss.set(i, clean(ss.get(i)));
            }
            this.curCity = ss.get(0);
            this.curDistrict = ss.get(1);

            for (int i = 2; i < ss.size(); ++ i) {
                this.addCity(ss.get(i));
            }
        }
    }

    public String getCurCity() {
        return curCity;
    }

    public String getCurDistrict() {
        return curDistrict;
    }

    public void setCurPosition(String c, String d) {
        // Both values must be non-empty, or the current position stays unchanged.
        if (!StringUtil.isNullOrEmpty(c) && !StringUtil.isNullOrEmpty(d)) {
            this.curCity = clean(c);
            this.curDistrict = clean(d);
        }
    }

    /**
     * Builds a new list each call: the current city first if it has content, then stored cities
     * minus empties and repeats, so one equal to the current city appears once.
     */
    public List<String> getCityList() {
        List<String> res = new ArrayList<>();
        if (StringUtil.hasContent(this.curCity)) {
            res.add(this.curCity);
        }
        this.cities.forEach(city -> {
            if (!StringUtil.isNullOrEmpty(city) && !res.contains(city)) {
                res.add(city);
            }
        });
        return res;
    }

    public void addCity(String c) {
        if (!StringUtil.isNullOrEmpty(c) && !this.cities.contains(c)) {
            this.cities.add(clean(c));
        }
    }

    public void addCity(Set<String> cities) {
        cities.forEach(this::addCity);
    }

    @Override
    public String toString() {
        return this.getCurCity() + ";" + this.getCurDistrict() + ";"
                + StringUtil.join(";", cities);
    }

    private static String clean(String s) {
        // Null or empty input is returned unchanged; otherwise each semicolon is removed, so "a;b"
        // becomes "ab".
        return !StringUtil.isNullOrEmpty(s) ? s.replace(";", "") : s;
    }

}
