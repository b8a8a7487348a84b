/*
 * Holds one behavior node and the event, trigger, target and client-trigger values read from its
 * attributes.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

public class TreeBehaviorSetter  {

    private String m_Event = "";
    private String m_Trigger = "";
    private String m_Target = "";
    private String m_ClientTrigger = "";
    
    private TaggedData m_Data = null;

    public TreeBehaviorSetter() {}

    /**
     * m_Data is replaced before the attribute reads, so a null node leaves m_Data null and then
     * throws.
     */
    public void setBehaviorNode (TaggedData node) {
        m_Data = node;
        m_Event = node.getAttribute("name");
        m_Trigger = node.getAttribute("trigger");
        m_Target = node.getAttribute("target");
        m_ClientTrigger = node.getAttribute("clienttrigger");
    }
    
}
