/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** homepage/*: so far the province list with question-bank subjects. */
public class HomeEndpoints {
    private final State state;

    public HomeEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.get("homepage/courseAndProvince", this::courseAndProvince);
    }

    /** One initial letter and its provinces; the app reads it as SelectCityDataBean. */
    static class ProvinceGroup {
        final String initial;
        final List<Province> provinceEntityList;

        ProvinceGroup(String initial, List<Province> provinceEntityList) {
            this.initial = initial;
            this.provinceEntityList = provinceEntityList;
        }
    }

    /** GET homepage/courseAndProvince: provinces grouped by initial, groups sorted by initial, provinces by id. */
    Reply courseAndProvince(Request request) {
        Map<String, List<Province>> byInitial = new TreeMap<>();
        for (Province province : state.provinces()) {
            byInitial.computeIfAbsent(province.initial, k -> new ArrayList<>()).add(province);
        }
        List<ProvinceGroup> groups = new ArrayList<>();
        for (Map.Entry<String, List<Province>> entry : byInitial.entrySet()) {
            entry.getValue().sort(Comparator.comparingInt(p -> p.id));
            groups.add(new ProvinceGroup(entry.getKey(), entry.getValue()));
        }
        return Reply.ok(groups);
    }
}
