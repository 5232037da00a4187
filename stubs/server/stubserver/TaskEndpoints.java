/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The task centre: the daily sign-in (a cycle of days, each giving its credits once a day),
 * the task list (tasks are completed by the actions themselves and give their credits at once),
 * binding WeChat, and the credit ledger (earned / spent).
 *
 * my/getUserSignIn and my/getUserTask are each read in two shapes by the app (two UserApi
 * methods on one path with the same parameters). The server answers the shape of the caller the
 * app reaches (TaskActivityNew: a SignDay list, a TaskDataBean object); shape=object (sign-in) or
 * shape=list (tasks) asks for the other one (read by the old SingInActivity / TaskActivity).
 */
public class TaskEndpoints {
    private final State state;

    public TaskEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.post("my/userSignIn", this::userSignIn);
        router.get("my/getUserSignIn", this::getUserSignIn);
        router.get("my/getUserTask", this::getUserTask);
        router.post("my/receiveIntegral", this::receiveIntegral);
        router.post("my/bindingWx", this::bindingWx);
        router.get("my/selectUserCredits", this::selectUserCredits);
    }

    /** The app's SignDay: a day of the sign-in cycle (1-based), its credits, and whether it is signed. */
    static class SignDayView {
        final int credit;
        final int day;
        final boolean signIn;

        SignDayView(int credit, int day, boolean signIn) {
            this.credit = credit;
            this.day = day;
            this.signIn = signIn;
        }
    }

    /**
     * The app's UserSignDataBean (month view): dayNum one [state, credits] per day of this month
     * (state 1 signed, 0 not), days the signed days of the month, existence 1 when signed today,
     * score the sign-in credits of this month, signinDayCount the days signed in a row.
     */
    static class SignMonthView {
        final List<List<Integer>> dayNum;
        final List<Integer> days;
        final int existence;
        final int score;
        final int signinDayCount;

        SignMonthView(List<List<Integer>> dayNum, List<Integer> days, int existence, int score, int signinDayCount) {
            this.dayNum = dayNum;
            this.days = days;
            this.existence = existence;
            this.score = score;
            this.signinDayCount = signinDayCount;
        }
    }

    /** The app's DayTask: state 2 done (credits given), 3 not done; type 1 daily, 2 once. */
    static class DayTaskView {
        final int id;
        final int integral;
        final int state;
        final int type;
        final String name;

        DayTaskView(Task task, boolean done) {
            this.id = task.id;
            this.integral = task.integral;
            this.state = done ? 2 : 3;
            this.type = task.type;
            this.name = task.name;
        }
    }

    /** The app's TaskDataBean. */
    static class TaskListsView {
        final List<DayTaskView> dayTask = new ArrayList<>();
        final List<DayTaskView> onceTask = new ArrayList<>();
    }

    /**
     * The app's TaskListDataBean (old list shape): userTaskState 2 done, 0 not done; count and
     * integralSum what the user did and got from it (today for daily tasks).
     */
    static class TaskRowView {
        final int count;
        final String createTime;
        final int id;
        final int integral;
        final int integralSum;
        final String name;
        final int numLimit;
        final int state;
        final int type;
        final int userTaskState;

        TaskRowView(Task task, boolean done) {
            this.count = done ? 1 : 0;
            this.createTime = "";
            this.id = task.id;
            this.integral = task.integral;
            this.integralSum = done ? task.integral : 0;
            this.name = task.name;
            this.numLimit = 1;
            this.state = 1;
            this.type = task.type;
            this.userTaskState = done ? 2 : 0;
        }
    }

    /** The app's UserCredit: one ledger row. */
    static class CreditView {
        final int itemsId;
        final String name;
        final String recordTime;
        final int score;
        final int taskId;

        CreditView(CreditRecord record) {
            this.itemsId = record.itemsId;
            this.name = record.name;
            this.recordTime = record.recordTime;
            this.score = record.score;
            this.taskId = record.taskId;
        }
    }

    /** The app's CreditsSubsidiaryBean: sumCredits is the total of the listed rows (positive). */
    static class CreditsView {
        final int sumCredits;
        final List<CreditView> userCreditList;

        CreditsView(int sumCredits, List<CreditView> userCreditList) {
            this.sumCredits = sumCredits;
            this.userCreditList = userCreditList;
        }
    }

    /**
     * POST my/userSignIn: signs the logged-in user in for today; V is the credits given (the
     * day's place in the cycle sets them; they go to the ledger). A second call the same day
     * gives nothing: S=5011 (the app then shows no popup and keeps the profile's todayCredit).
     */
    Reply userSignIn(Request request) {
        User user = state.requireUser(request);
        int credit = state.signIn(user);
        if (credit < 0) {
            return Reply.error(5011, "今天已经签到过了");
        }
        return Reply.ok("签到成功", credit);
    }

    /**
     * GET my/getUserSignIn: the current sign-in cycle as [SignDay] (days signed in a row so far
     * marked signIn, from day 1); guests get the cycle unsigned. shape=object: the month view
     * (logged-in users only).
     */
    Reply getUserSignIn(Request request) {
        User user = state.userForToken(request.token());
        if ("object".equals(request.param("shape", ""))) {
            if (user == null) {
                throw new ApiException(5001, "请先登录");
            }
            return Reply.ok(monthView(user));
        }
        List<Integer> credits = state.signInCredits();
        int done = 0;
        if (user != null) {
            synchronized (state) {
                int streak = state.signInStreak(user.id);
                if (state.signedInToday(user.id)) {
                    done = (streak - 1) % credits.size() + 1;
                } else {
                    done = streak % credits.size();
                }
            }
        }
        List<SignDayView> days = new ArrayList<>();
        for (int i = 0; i < credits.size(); i++) {
            days.add(new SignDayView(credits.get(i), i + 1, i < done));
        }
        return Reply.ok(days);
    }

    private SignMonthView monthView(User user) {
        synchronized (state) {
            TreeMap<LocalDate, Integer> signIns = state.signIns(user.id);
            LocalDate first = state.today().withDayOfMonth(1);
            List<List<Integer>> dayNum = new ArrayList<>();
            List<Integer> days = new ArrayList<>();
            int score = 0;
            for (int d = 0; d < first.lengthOfMonth(); d++) {
                Integer credit = signIns.get(first.plusDays(d));
                List<Integer> cell = new ArrayList<>();
                cell.add(credit == null ? 0 : 1);
                cell.add(credit == null ? 0 : credit);
                dayNum.add(cell);
                if (credit != null) {
                    days.add(d + 1);
                    score += credit;
                }
            }
            return new SignMonthView(dayNum, days, state.signedInToday(user.id) ? 1 : 0, score, state.signInStreak(user.id));
        }
    }

    /**
     * GET my/getUserTask: {dayTask, onceTask} with the caller's state per task (2 done today /
     * ever, 3 not done; everything 3 for a guest). shape=list: the old flat list.
     */
    Reply getUserTask(Request request) {
        User user = state.userForToken(request.token());
        boolean list = "list".equals(request.param("shape", ""));
        synchronized (state) {
            TaskListsView lists = new TaskListsView();
            List<TaskRowView> rows = new ArrayList<>();
            for (Task task : state.tasks()) {
                boolean done = user != null && state.taskDone(user.id, task);
                rows.add(new TaskRowView(task, done));
                (task.type == 1 ? lists.dayTask : lists.onceTask).add(new DayTaskView(task, done));
            }
            return Reply.ok(list ? rows : lists);
        }
    }

    /**
     * POST my/receiveIntegral?taskId=: the claim of the old task screen. Credits are given when a
     * task is done, so a done task answers S=200 without giving more; a task not done: S=5012;
     * an unknown task: S=4040.
     */
    Reply receiveIntegral(Request request) {
        User user = state.requireUser(request);
        Task task = state.task(request.requireInt("taskId"));
        if (task == null) {
            return Reply.error(4040, "任务不存在");
        }
        if (!state.taskDone(user.id, task)) {
            return Reply.error(5012, "任务未完成");
        }
        return Reply.ok("学分已到账", null);
    }

    /** POST my/bindingWx: binds WeChat for the logged-in user (completes the once task); bound already: S=4007. */
    Reply bindingWx(Request request) {
        User user = state.requireUser(request);
        synchronized (state) {
            if (!state.bindWx(user)) {
                return Reply.error(4007, "已绑定微信");
            }
            state.completeTask(user, Task.BIND_WX);
        }
        return Reply.ok("绑定成功", null);
    }

    /**
     * GET my/selectUserCredits?type=: the logged-in user's ledger rows, newest first: type 1
     * earned (score > 0), 2 spent (score < 0); sumCredits their total as a positive number.
     */
    Reply selectUserCredits(Request request) {
        User user = state.requireUser(request);
        int type = request.intParam("type", 0);
        if (type != 1 && type != 2) {
            return Reply.error(4004, "type 只能是 1 或 2");
        }
        List<CreditView> rows = new ArrayList<>();
        int sum = 0;
        for (CreditRecord record : state.creditRecords(user.id, type == 1)) {
            rows.add(new CreditView(record));
            sum += Math.abs(record.score);
        }
        return Reply.ok(new CreditsView(sum, rows));
    }
}
