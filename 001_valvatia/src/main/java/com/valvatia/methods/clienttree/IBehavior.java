/*
 * Contract for taking behavior data and applying it to a target node.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

public interface IBehavior {
    public void setBehaviorData(TaggedData newData);
    public void applyBehavior (TaggedData target);
}
