/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * homepage/*: the province list with question-bank subjects, the banners, and the college and
 * major catalogue (lists with filters, name suggestions, details).
 */
public class HomeEndpoints {
    private final State state;

    public HomeEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.get("homepage/courseAndProvince", this::courseAndProvince);
        router.get("homepage/getRotation", this::getRotation);
        router.get("homepage/college/getCollegeList", this::getCollegeList);
        router.get("homepage/college/getCollegeTypeList", this::getCollegeTypeList);
        router.get("homepage/college/fuzzyCollegeName", this::fuzzyCollegeName);
        router.get("homepage/major/getMajorList", this::getMajorList);
        router.get("homepage/major/getMajorInfo", this::getMajorInfo);
        router.get("homepage/major/getSubclassTypeList", this::getSubclassTypeList);
        router.get("homepage/major/getSubclassList", this::getSubclassList);
        router.get("homepage/major/fuzzyMajorName", this::fuzzyMajorName);
    }

    /** Most name suggestions returned by the fuzzy searches. */
    static final int SUGGESTIONS = 10;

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

    /** The app's BannerDataBean; picuUrl and url absolute. */
    static class BannerView {
        final int id;
        final String picuUrl;
        final int provinceId;
        final int sortNo;
        final String url;

        BannerView(Banner banner, Request request) {
            this.id = banner.id;
            this.picuUrl = request.absoluteUrl(banner.picuUrl);
            this.provinceId = banner.provinceId;
            this.sortNo = banner.sortNo;
            this.url = request.absoluteUrl(banner.url);
        }
    }

    /** The app's CollegeDataBean; majorNum counts the majors the college takes students in. */
    static class CollegeView {
        final String description;
        final int id;
        final String imgUrl;
        final int majorNum;
        final String name;
        final int orderIndex;
        final int provinceId;
        final int state;
        final int type;

        CollegeView(College college, Request request) {
            this.description = college.description;
            this.id = college.id;
            this.imgUrl = request.absoluteUrl(college.imgUrl);
            this.majorNum = college.majorIds.size();
            this.name = college.name;
            this.orderIndex = college.orderIndex;
            this.provinceId = college.provinceId;
            this.state = 1;
            this.type = college.type;
        }
    }

    /**
     * The app's MajorInfo (list rows) and MajorInfos (details); collegeNum counts the colleges of
     * the asked province taking students in the major, subclass is the group's name.
     */
    static class MajorView {
        final int collegeNum;
        final int id;
        final String majorImgUrl;
        final String name;
        final int orderIndex;
        final int state;
        final String studyTime;
        final String subclass;
        final int subclassId;
        final String subjects;
        final String summarize;
        final String description;

        MajorView(Major major, int collegeNum, Subclass subclass, Request request) {
            this.collegeNum = collegeNum;
            this.id = major.id;
            this.majorImgUrl = request.absoluteUrl(major.majorImgUrl);
            this.name = major.name;
            this.orderIndex = major.orderIndex;
            this.state = 1;
            this.studyTime = major.studyTime;
            this.subclass = subclass == null ? "" : subclass.name;
            this.subclassId = major.subclassId;
            this.subjects = major.subjects;
            this.summarize = major.summarize;
            this.description = major.description;
        }
    }

    /** The app's HotMajorDataBean: a major group with its majors' names joined by "、". */
    static class HotMajorView {
        final int id;
        final String majorNames;
        final String name;
        final int orderIndex;
        final int state;
        final String imgUrl;

        HotMajorView(Subclass subclass, String majorNames, Request request) {
            this.id = subclass.id;
            this.majorNames = majorNames;
            this.name = subclass.name;
            this.orderIndex = subclass.orderIndex;
            this.state = 1;
            this.imgUrl = request.absoluteUrl(subclass.imgUrl);
        }
    }

    /** GET homepage/getRotation?provinceId=: the province's banners and the general ones, by sortNo. */
    Reply getRotation(Request request) {
        List<BannerView> views = new ArrayList<>();
        for (Banner banner : state.banners(request.intParam("provinceId", 0))) {
            views.add(new BannerView(banner, request));
        }
        return Reply.ok(views);
    }

    /**
     * GET homepage/college/getCollegeList?provinceId=&page=&rows=[&majorId=][&collegeName=][&collegeTypeIds=]:
     * the province's colleges (provinceId 0 = all), optionally only those taking students in the
     * major, whose name contains collegeName, or whose type is one of collegeTypeIds (comma list).
     * A name search is counted for community/selectHot.
     */
    Reply getCollegeList(Request request) {
        int provinceId = request.intParam("provinceId", 0);
        int majorId = request.intParam("majorId", 0);
        String name = request.param("collegeName", "");
        Set<Integer> typeIds = intSet(request.param("collegeTypeIds", ""));
        state.recordSearch(provinceId, name);
        List<CollegeView> views = new ArrayList<>();
        for (College college : state.colleges()) {
            if ((provinceId == 0 || college.provinceId == provinceId)
                    && (majorId == 0 || college.majorIds.contains(majorId))
                    && (name.isEmpty() || college.name.contains(name))
                    && (typeIds.isEmpty() || typeIds.contains(college.typeId))) {
                views.add(new CollegeView(college, request));
            }
        }
        return Reply.ok(Page.of(views, request, 10));
    }

    /** GET homepage/college/getCollegeTypeList: {list: college types}. */
    Reply getCollegeTypeList(Request request) {
        List<TypeView> views = new ArrayList<>();
        for (CollegeType type : state.collegeTypes()) {
            views.add(new TypeView(type.name, 0, type.id, "", type.orderIndex));
        }
        return Reply.ok(Page.all(views));
    }

    /** GET homepage/college/fuzzyCollegeName?collegeName=: names of colleges containing the text. */
    Reply fuzzyCollegeName(Request request) {
        String text = request.param("collegeName", "");
        List<String> names = new ArrayList<>();
        for (College college : state.colleges()) {
            if (!text.isEmpty() && college.name.contains(text) && !names.contains(college.name) && names.size() < SUGGESTIONS) {
                names.add(college.name);
            }
        }
        return Reply.ok(names);
    }

    /**
     * GET homepage/major/getMajorList?provinceId=&page=&rows=[&collegeId=][&majorName=][&subclassId=]:
     * all majors, optionally only those of a college, whose name contains majorName, or of a
     * group; collegeNum counts the province's colleges for each. A name search is counted for
     * community/selectHot.
     */
    Reply getMajorList(Request request) {
        int provinceId = request.intParam("provinceId", 0);
        int collegeId = request.intParam("collegeId", 0);
        String name = request.param("majorName", "");
        int subclassId = request.intParam("subclassId", 0);
        state.recordSearch(provinceId, name);
        College college = collegeId == 0 ? null : state.college(collegeId);
        if (collegeId != 0 && college == null) {
            return Reply.ok(Page.all(new ArrayList<MajorView>()));
        }
        List<MajorView> views = new ArrayList<>();
        for (Major major : state.majors()) {
            if ((college == null || college.majorIds.contains(major.id))
                    && (name.isEmpty() || major.name.contains(name))
                    && (subclassId == 0 || major.subclassId == subclassId)) {
                views.add(new MajorView(major, state.collegeCount(major.id, provinceId), state.subclass(major.subclassId), request));
            }
        }
        return Reply.ok(Page.of(views, request, 10));
    }

    /** GET homepage/major/getMajorInfo?majorId=&provinceId=: one major. */
    Reply getMajorInfo(Request request) {
        Major major = state.major(request.requireInt("majorId"));
        if (major == null) {
            return Reply.error(4040, "专业不存在");
        }
        int provinceId = request.intParam("provinceId", 0);
        return Reply.ok(new MajorView(major, state.collegeCount(major.id, provinceId), state.subclass(major.subclassId), request));
    }

    /** GET homepage/major/getSubclassTypeList: {list: all major groups}. */
    Reply getSubclassTypeList(Request request) {
        List<TypeView> views = new ArrayList<>();
        for (Subclass subclass : state.subclasses()) {
            views.add(new TypeView(subclass.name, 0, subclass.id, request.absoluteUrl(subclass.imgUrl), subclass.orderIndex));
        }
        return Reply.ok(Page.all(views));
    }

    /** GET homepage/major/getSubclassList: the hot major groups with their majors' names. */
    Reply getSubclassList(Request request) {
        List<HotMajorView> views = new ArrayList<>();
        for (Subclass subclass : state.subclasses()) {
            if (!subclass.hot) {
                continue;
            }
            List<String> names = new ArrayList<>();
            for (Major major : state.majors()) {
                if (major.subclassId == subclass.id) {
                    names.add(major.name);
                }
            }
            views.add(new HotMajorView(subclass, String.join("、", names), request));
        }
        return Reply.ok(views);
    }

    /** GET homepage/major/fuzzyMajorName?majorName=: names of majors containing the text. */
    Reply fuzzyMajorName(Request request) {
        String text = request.param("majorName", "");
        List<String> names = new ArrayList<>();
        for (Major major : state.majors()) {
            if (!text.isEmpty() && major.name.contains(text) && names.size() < SUGGESTIONS) {
                names.add(major.name);
            }
        }
        return Reply.ok(names);
    }

    /** "1,3" -> {1, 3}; parts that are not numbers are skipped. */
    static Set<Integer> intSet(String commaList) {
        Set<Integer> result = new HashSet<>();
        for (String part : commaList.split(",")) {
            try {
                result.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return result;
    }
}
