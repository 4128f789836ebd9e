// Part of the stand-in for the AMap search SDK (the map SDK is not served): the small place list that the
// POI search, geocoder and location stand-ins look up, and the distance computation they share.
// Each line: id|name|type|address|road|province|city|district|latitude|longitude|tel
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

public final class PlaceList {
    private static final String[] LINES = {
            "B000A83M61|天安门广场|风景名胜;广场|东城区东长安街|东长安街|北京市|北京市|东城区|39.903179|116.397755|",
            "B000A7BD6C|故宫博物院|风景名胜;博物馆|东城区景山前街4号|景山前街|北京市|北京市|东城区|39.916345|116.397155|010-85007421",
            "B000A8UIN8|北京站|交通设施;火车站|东城区毛家湾胡同甲13号|北京站街|北京市|北京市|东城区|39.902842|116.427088|",
            "B000A9KZ3E|中国石化加油站(建国门)|汽车服务;加油站|东城区建国门内大街18号|建国门内大街|北京市|北京市|东城区|39.906120|116.433050|010-65120000",
            "B000A81DCK|王府井百货大楼|购物服务;商场|东城区王府井大街255号|王府井大街|北京市|北京市|东城区|39.914420|116.411960|010-65126677",
            "B0FFG3K0Y9|北京饭店|住宿服务;酒店;星级酒店|东城区东长安街33号|东长安街|北京市|北京市|东城区|39.908980|116.411300|010-65137766",
            "B000A85KB6|全聚德烤鸭店(前门店)|餐饮服务;美食;中餐|东城区前门大街30号|前门大街|北京市|北京市|东城区|39.897700|116.398000|010-65112418",
            "B000A7O1CU|肯德基(前门店)|餐饮服务;美食;快餐|东城区前门大街18号|前门大街|北京市|北京市|东城区|39.899000|116.398200|",
            "B000A80ZU6|王府井地下停车场|交通设施;停车场|东城区王府井大街|王府井大街|北京市|北京市|东城区|39.912100|116.410900|",
            "B000A9L0RX|中山公园|风景名胜;公园|东城区中华路4号|中华路|北京市|北京市|东城区|39.910200|116.392600|",
            "B000A83DRN|北京协和医院|医疗保健;医院|东城区帅府园1号|帅府园胡同|北京市|北京市|东城区|39.912400|116.417600|010-69156114",
            "B000A8WSBH|北京西站|交通设施;火车站|丰台区莲花池东路118号|莲花池东路|北京市|北京市|丰台区|39.894900|116.321200|",
            "B000A7I6WU|中关村|地名地址;商务区|海淀区中关村大街|中关村大街|北京市|北京市|海淀区|39.983800|116.316400|",
            "B0FFFAB6J2|上海虹桥火车站|交通设施;火车站|闵行区申贵路1500号|申贵路|上海市|上海市|闵行区|31.194200|121.320400|",
            "B00155G6VT|东方明珠|风景名胜;景点|浦东新区世纪大道1号|世纪大道|上海市|上海市|浦东新区|31.239700|121.499700|021-58791888",
            "B00155L3BK|中国石油加油站(世纪大道)|汽车服务;加油站|浦东新区世纪大道88号|世纪大道|上海市|上海市|浦东新区|31.236000|121.505000|",
            "B0FFG0E4OC|深圳北站|交通设施;火车站|龙华区致远中路28号|致远中路|广东省|深圳市|龙华区|22.609700|114.029200|",
            "B02F37TPGS|深圳湾公园|风景名胜;公园|南山区滨海大道|滨海大道|广东省|深圳市|南山区|22.503500|113.950000|",
    };

    /** A place of the list. */
    public static final class Place {
        public final String id, name, type, address, road, province, city, district, tel;
        public final double latitude, longitude;

        Place(String line) {
            String[] f = line.split("\\|", -1);
            id = f[0]; name = f[1]; type = f[2]; address = f[3]; road = f[4];
            province = f[5]; city = f[6]; district = f[7];
            latitude = Double.parseDouble(f[8]); longitude = Double.parseDouble(f[9]); tel = f[10];
        }

        public PoiItem toPoiItem() {
            PoiItem item = new PoiItem(id, new LatLonPoint(latitude, longitude), name, address);
            item.setTypeDes(type);
            item.setCityName(city);
            item.setAdName(district);
            item.setProvinceName(province);
            item.setTel(tel);
            return item;
        }
    }

    private static List<Place> places;

    private PlaceList() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            places = new ArrayList<>();
            for (String line : LINES) places.add(new Place(line));
        }
        return places;
    }

    public static Place byId(String id) {
        for (Place p : all()) if (p.id.equals(id)) return p;
        return null;
    }

    /** The place nearest to a point, or null when the list is empty. */
    public static Place nearest(double lat, double lon) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : all()) {
            double d = distance(lat, lon, p.latitude, p.longitude);
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /**
     * Whether a place matches a keyword (in its name, type or address, or the keyword holds its address, or its name
     * and its city, as in "address name") and a type filter; empty filters match all.
     */
    public static boolean matches(Place p, String keyword, String type) {
        boolean k = keyword == null || keyword.isEmpty()
                || p.name.contains(keyword) || p.type.contains(keyword) || p.address.contains(keyword)
                || keyword.contains(p.name) && keyword.contains(p.city) || keyword.contains(p.address);
        boolean t = type == null || type.isEmpty() || p.type.contains(type);
        return k && t;
    }

    /** Whether a place lies in a city; an empty city matches all. "北京" matches "北京市". */
    public static boolean inCity(Place p, String city) {
        return city == null || city.isEmpty() || p.city.startsWith(city) || city.startsWith(p.city)
                || p.province.startsWith(city);
    }

    /** Great-circle distance in metres. */
    public static float distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (2 * r * Math.asin(Math.min(1.0, Math.sqrt(a))));
    }
}
