/*
 * Wraps the inputs of one WPSCredential builder call: Name, Type and ResourceName. All three are
 * strings read from the inherited builderInputs with a null fallback and written through
 * setStringInput.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class WPSCredential extends BaseBuilderAPI {

  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String value) {
    setStringInput("Name", value);
  }


  /**
   * The four TypeVAL_ constants below hold the dotted strings this input is offered, such as
   * "CredentialVault.SHARED_SLOT". The string is stored as given, with no check against them.
   */
  public String getType() {
    return builderInputs.getString("Type", null);
  }

  public void setType(String value) {
    setStringInput("Type", value);
  }

  public String getResourceName() {
    return builderInputs.getString("ResourceName", null);
  }

  public void setResourceName(String value) {
    setStringInput("ResourceName", value);
  }

  public WPSCredential(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array, so no input is declared required.
    setRequiredInputNames(new String[] {

    });

  }

  public interface BuilderStaticValues {
    static final String BuilderDefId = "com.valvatia.builders.webapp.WPSCredentialBuilder";
    static final String Name = "Name";
    static final String Type = "Type";
    /**
     * Each constant name drops the dot that its value keeps.
     */
    static final String TypeVAL_CredentialVaultPORTLET_PRIVATE_SLOT = "CredentialVault.PORTLET_PRIVATE_SLOT";
    static final String TypeVAL_CredentialVaultSHARED_SLOT = "CredentialVault.SHARED_SLOT";
    static final String TypeVAL_CredentialVaultADMINISTRATIVE_SLOT = "CredentialVault.ADMINISTRATIVE_SLOT";
    static final String TypeVAL_CredentialVaultSYSTEM_SLOT = "CredentialVault.SYSTEM_SLOT";
    static final String ResourceName = "ResourceName";
  }
}
