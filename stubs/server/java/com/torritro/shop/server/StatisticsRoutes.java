// Stand-in of the app's shop server: statistics calls, summed from the orders that
// ShopServer.isSale counts (as /v1/staff/home-data does), by local calendar day.
package com.torritro.shop.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;

final class StatisticsRoutes {
    private StatisticsRoutes() {
    }

    static void register(ShopServer s) {
        // today, the last 7 and 30 days (today included) and this year, each {sum (fen), num}.
        s.route("/v1/order/order-statistics-detailed", r -> {
            ZoneId z = ZoneId.systemDefault();
            long now = ShopServer.now();
            LocalDate today = Instant.ofEpochSecond(now).atZone(z).toLocalDate();
            JSONObject data = new JSONObject(true);
            data.put("today", sum(s, today.atStartOfDay(z).toEpochSecond(), now));
            data.put("week", sum(s, today.minusDays(6).atStartOfDay(z).toEpochSecond(), now));
            data.put("month", sum(s, today.minusDays(29).atStartOfDay(z).toEpochSecond(), now));
            data.put("all", sum(s, today.withDayOfYear(1).atStartOfDay(z).toEpochSecond(), now));
            return ShopServer.ok(data);
        });
        // type 1: one entry a day ("yyyy-MM-dd"), type 2: one a month ("yyyy-MM"), for every day or
        // month from createStart to createEnd (unix seconds, both included), in order.
        s.route("/v1/order/staff-order-statistics-for-days", r -> {
            String type = r.param("type", "");
            long start;
            long end;
            try {
                start = Long.parseLong(r.param("createStart", ""));
                end = Long.parseLong(r.param("createEnd", ""));
            } catch (NumberFormatException e) {
                return ShopServer.error(30001, "时间参数错误");
            }
            if (!"1".equals(type) && !"2".equals(type)) {
                return ShopServer.error(30002, "统计类型错误");
            }
            if (end < start) {
                return ShopServer.error(30003, "开始时间不能晚于结束时间");
            }
            ZoneId z = ZoneId.systemDefault();
            LocalDate first = Instant.ofEpochSecond(start).atZone(z).toLocalDate();
            LocalDate last = Instant.ofEpochSecond(end).atZone(z).toLocalDate();
            JSONArray data = new JSONArray();
            if ("1".equals(type)) {
                for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
                    data.add(entry(s, d.toString(), d.atStartOfDay(z).toEpochSecond(),
                            d.plusDays(1).atStartOfDay(z).toEpochSecond() - 1, start, end));
                }
            } else {
                for (YearMonth m = YearMonth.from(first); !m.isAfter(YearMonth.from(last)); m = m.plusMonths(1)) {
                    data.add(entry(s, m.toString(), m.atDay(1).atStartOfDay(z).toEpochSecond(),
                            m.plusMonths(1).atDay(1).atStartOfDay(z).toEpochSecond() - 1, start, end));
                }
            }
            return ShopServer.ok(data);
        });
    }

    /** {date, sum, num} of one day or month, cut to the asked range. */
    private static JSONObject entry(ShopServer s, String date, long from, long to, long start, long end) {
        JSONObject e = sum(s, Math.max(from, start), Math.min(to, end));
        JSONObject o = new JSONObject(true);
        o.put("date", date);
        o.putAll(e);
        return o;
    }

    /** The sales (should_pay, fen) and their count of the orders created from..to (seconds, both included). */
    private static JSONObject sum(ShopServer s, long from, long to) {
        long sum = 0;
        int num = 0;
        for (Object o : s.list("orders")) {
            JSONObject order = (JSONObject) o;
            long created = order.getLongValue("created");
            if (ShopServer.isSale(order) && created >= from && created <= to) {
                sum += order.getLongValue("should_pay");
                num++;
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("sum", sum);
        o.put("num", num);
        return o;
    }
}
