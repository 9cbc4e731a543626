/*
 * A single final reference of any type, set once in the constructor.
 */
package holders;

/**
 * Holds the object a listener works on.
 */
public final class Holder {
    public final Object target;

    public Holder(Object target) {
        this.target = target;
    }
}
