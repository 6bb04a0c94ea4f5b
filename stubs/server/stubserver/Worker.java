// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/** A repair worker of a gas company, with the customers' comments on them; the app sees it as WorkerInfo. */
public final class Worker {
    /** One customer's evaluation: scores 0–5, text, and image paths relative to /api/public/download/. */
    public record Comment(long customerId, long createTime, int evaluateSynthesis, int evaluatePro,
            int evaluateLinkup, int evaluateTime, String evaluateBody, List<String> medias) {
    }

    public long id;
    public String workerRealName;
    /** The worker's number (工号). */
    public String workerNumber;
    /** Image path relative to /api/public/download/. */
    public String workerHeadPic;
    public String workerIntroduction;
    /** Grade, 1–5 stars. */
    public int workerStars;
    /** Orders taken. */
    public int workerOrderTimes;
    public String supplierId;
    /** The city the worker serves, as the app sends it in areaId. */
    public String areaId;
    /** Decimal degrees. */
    public double latitude;
    public double longitude;
    public String phone;
    /** Epoch milliseconds. */
    public long createTime;
    /** Newest last. */
    public List<Comment> comments = new ArrayList<>();

    /** The mean of one score over the comments, 0 without any. */
    public double average(ToIntFunction<Comment> score) {
        return comments.stream().mapToInt(score).average().orElse(0);
    }
}
