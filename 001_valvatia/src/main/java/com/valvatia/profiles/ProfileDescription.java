package com.valvatia.profiles;

public interface ProfileDescription
{
   /**
    * Get the name for this profile.
    * A short name can also be obtained - this must be unique within a parent
    * namespace but the full name must be unique across all instances.
    * e.g.
    * location1
    *             /location1(/location1)
    *             /europe(/europe)
    *         /europe
    *             /location1(/europe/location1)
    *             /london(/europe/london)
    *         /london
    *             /location2(/europe/london/location2)
    *
    */
   public String getName();
   /**
    * In the getName example the short name is the part before the parentheses, e.g. /location2 for
    * /europe/london/location2.
    */
   public String getShortName();

   /**
    * Get the name for the parent namespace.
    * Get the namespace name for this profile.
    * A null parent indicates the root namespace.
    */
   public String getParent();
   
   /** 
    * Return true if this item can contain children.
    * Return false if this item cannot have children.
    */
   public boolean isContainer();
   
}
