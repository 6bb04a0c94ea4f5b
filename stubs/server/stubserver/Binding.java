// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

/** A gas account bound to a customer, under the customer's label (tag) and the city chosen when adding it. */
public record Binding(long customerId, String tag, String city, long createTime, GasAccount account) {
}
