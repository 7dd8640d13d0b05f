/*
 * Targets keep insertion order; adding a property again replaces its value.
 */
package miuix.animation.controller;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in (see miuix.animation.Folme): target values of view properties. */
public class AnimState {
    private final Map<Object, Double> values = new LinkedHashMap<>();

    public AnimState add(Object property, double value) {
        values.put(property, value);
        return this;
    }

    public Map<Object, Double> values() {
        return values;
    }
}
