/*
 * Contract for taking a behavior list and applying it to a target node.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

public interface IBehaviorList {
    public void setBehaviorList(TaggedData newData);
    public void applyBehaviors(TaggedData target);
}
