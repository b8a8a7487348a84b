/*
 * Holds the configurable inputs of a master/detail bean builder call as named values in the
 * inherited builderInputs store. Each getter reads one value by a fixed key, and its paired setter
 * writes back under that same literal key through the inherited setStringInput or setBooleanInput.
 * The nested BuilderStaticValues interface repeats those keys as constants and lists the allowed
 * strings for the choice-style inputs. The constructor binds the object to its parent BuilderCall
 * and generation context under a fixed builder id and declares no required inputs. There are no
 * fields of its own, so a getter returns whatever was last stored under its key.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Adds no state to BaseBuilderAPI; every accessor below goes through the inherited builderInputs
 * map and setter helpers, so the key strings are the only link between a getter, its setter and
 * the constants in BuilderStaticValues.
 */
public class BeanMasterDetail
   extends BaseBuilderAPI
{
    /**
     * Reads the "Name" input and passes null as the fallback, so a caller must handle a null
     * result when nothing has been stored under this key.
     */
    public String getName()
    {
        return builderInputs.getString("Name", null);

    }
    /**
     * Stores under the exact key the getter reads. Changing either literal alone would make the
     * pair read and write different inputs, and it would also drift from BuilderStaticValues.Name.
     */
    public void  setName(String value)
    {
        setStringInput ("Name", value);
    }

   
    /**
     * Same null-fallback string read as getName, here for the "ModelName" key.
     */
    public String getModelName()
    {
        return builderInputs.getString("ModelName", null);

    }
    public void  setModelName(String value)
    {
        setStringInput ("ModelName", value);
    }

   
    /**
     * Boolean inputs pass false as the fallback, so an input that was never set reads as false
     * rather than failing.
     */
    public boolean getSetProfiledInputValues()
    {
        return builderInputs.getBoolean("SetProfiledInputValues", false);

    }
    /**
     * Written through setBooleanInput, not setStringInput, so this input stays boolean-typed and
     * matches the getBoolean read above.
     */
    public void  setSetProfiledInputValues(boolean value)
    {
        setBooleanInput ("SetProfiledInputValues", value);
    }

   
    /**
     * Plain string input with a null fallback; its content is not checked here, so any string,
     * including an empty one, is returned as stored.
     */
    public String getCollectionDatasource()
    {
        return builderInputs.getString("CollectionDatasource", null);

    }
    public void  setCollectionDatasource(String value)
    {
        setStringInput ("CollectionDatasource", value);
    }

   
    /**
     * Reads the key spelled "Classname" with a lowercase n. Keys are matched exactly, so it
     * differs from "DetailClassName" further down in both case and prefix.
     */
    public String getClassname()
    {
        return builderInputs.getString("Classname", null);

    }
    public void  setClassname(String value)
    {
        setStringInput ("Classname", value);
    }

   
    /**
     * MainPageSource is a choice input whose allowed values are listed in BuilderStaticValues as
     * MPSVAL_existing ("existing") and MPSVAL_import ("import"). This getter returns the raw
     * string and does not check it against them.
     */
    public String getMainPageSource()
    {
        return builderInputs.getString("MainPageSource", null);

    }
    public void  setMainPageSource(String value)
    {
        setStringInput ("MainPageSource", value);
    }

   
    /**
     * Companion to MainPageSource. It goes with the "import" choice, while
     * CollectionExistingPagename goes with the "existing" choice. Both are stored independently
     * and neither setter clears the other.
     */
    public String getCollectionImportedPageURL()
    {
        return builderInputs.getString("CollectionImportedPageURL", null);

    }
    public void  setCollectionImportedPageURL(String value)
    {
        setStringInput ("CollectionImportedPageURL", value);
    }

   
    /**
     * Read on its own with no check of MainPageSource, so it can hold a stale page name after the
     * source choice changes.
     */
    public String getCollectionExistingPagename()
    {
        return builderInputs.getString("CollectionExistingPagename", null);

    }
    public void  setCollectionExistingPagename(String value)
    {
        setStringInput ("CollectionExistingPagename", value);
    }

   
    /**
     * Boolean read with a false fallback. RowsPerPage below is stored separately, whatever this
     * flag holds.
     */
    public boolean getDoDataPaging()
    {
        return builderInputs.getBoolean("DoDataPaging", false);

    }
    public void  setDoDataPaging(boolean value)
    {
        setBooleanInput ("DoDataPaging", value);
    }

   
    /**
     * RowsPerPage is kept as a String, not a number. A value such as "25" comes back as the text
     * "25", and any numeric parsing or range check is left to the caller.
     */
    public String getRowsPerPage()
    {
        return builderInputs.getString("RowsPerPage", null);

    }
    public void  setRowsPerPage(String value)
    {
        setStringInput ("RowsPerPage", value);
    }

   
    /**
     * Although this reads like a flag, it is a string input. Its listed values are MUIFAVAL_true
     * ("true") and MUIFAVAL_false ("false"), and an unset input returns null, not "false".
     */
    public String getMakeUIFromAttributes()
    {
        return builderInputs.getString("MakeUIFromAttributes", null);

    }
    public void  setMakeUIFromAttributes(String value)
    {
        setStringInput ("MakeUIFromAttributes", value);
    }

   
    /**
     * String choice input with listed values ULNBVAL_buttons ("buttons") and ULNBVAL_links
     * ("links"). Callers compare the returned text, so a case mismatch such as "Links" would match
     * neither constant.
     */
    public String getUseLinksNotButtons()
    {
        return builderInputs.getString("UseLinksNotButtons", null);

    }
    public void  setUseLinksNotButtons(String value)
    {
        setStringInput ("UseLinksNotButtons", value);
    }

   
    /**
     * One of several Allow* booleans that each default to false when unset; AllowView, AllowEdit,
     * AllowDelete and AllowCreate are read independently of one another.
     */
    public boolean getAllowView()
    {
        return builderInputs.getBoolean("AllowView", false);

    }
    public void  setAllowView(boolean value)
    {
        setBooleanInput ("AllowView", value);
    }

   
    /**
     * String input with a null fallback. It is not tied here to AllowView, so it keeps its value
     * even when AllowView reads false.
     */
    public String getViewLinkField()
    {
        return builderInputs.getString("ViewLinkField", null);

    }
    public void  setViewLinkField(String value)
    {
        setStringInput ("ViewLinkField", value);
    }

   
    /**
     * Third page-source choice, with values VPSVAL_existing and VPSVAL_import. It pairs with
     * ViewImportedPageURL and ViewExistingPagename in the same way MainPageSource pairs with the
     * collection inputs.
     */
    public String getViewPageSource()
    {
        return builderInputs.getString("ViewPageSource", null);

    }
    public void  setViewPageSource(String value)
    {
        setStringInput ("ViewPageSource", value);
    }

   
    public String getViewImportedPageURL()
    {
        return builderInputs.getString("ViewImportedPageURL", null);

    }
    public void  setViewImportedPageURL(String value)
    {
        setStringInput ("ViewImportedPageURL", value);
    }

   
    public String getViewExistingPagename()
    {
        return builderInputs.getString("ViewExistingPagename", null);

    }
    public void  setViewExistingPagename(String value)
    {
        setStringInput ("ViewExistingPagename", value);
    }

   
    /**
     * Boolean with a false fallback. DetailClassName and fetchMethod are stored whatever this flag
     * holds.
     */
    public boolean getDetailDiffers()
    {
        return builderInputs.getBoolean("DetailDiffers", false);

    }
    public void  setDetailDiffers(boolean value)
    {
        setBooleanInput ("DetailDiffers", value);
    }

   
    /**
     * Reads "DetailClassName". Compare getClassname, whose key uses a lowercase n and no prefix.
     */
    public String getDetailClassName()
    {
        return builderInputs.getString("DetailClassName", null);

    }
    public void  setDetailClassName(String value)
    {
        setStringInput ("DetailClassName", value);
    }

   
    /**
     * The key begins with a lowercase letter, so the accessor names keep it as
     * getfetchMethod/setfetchMethod. Renaming the key to "FetchMethod" would leave any value
     * stored under the old spelling unread.
     */
    public String getfetchMethod()
    {
        return builderInputs.getString("fetchMethod", null);

    }
    public void  setfetchMethod(String value)
    {
        setStringInput ("fetchMethod", value);
    }

   
    /**
     * Edit-section flag, false when unset. The edit inputs that follow (page source, form name,
     * apply method names, error and after-save actions) are kept whatever this flag holds.
     */
    public boolean getAllowEdit()
    {
        return builderInputs.getBoolean("AllowEdit", false);

    }
    public void  setAllowEdit(boolean value)
    {
        setBooleanInput ("AllowEdit", value);
    }

   
    /**
     * Edit page-source choice with allowed values EPSVAL_existing and EPSVAL_import, returned
     * unchecked.
     */
    public String getEditPageSource()
    {
        return builderInputs.getString("EditPageSource", null);

    }
    public void  setEditPageSource(String value)
    {
        setStringInput ("EditPageSource", value);
    }

   
    public String getEditImportedPageURL()
    {
        return builderInputs.getString("EditImportedPageURL", null);

    }
    public void  setEditImportedPageURL(String value)
    {
        setStringInput ("EditImportedPageURL", value);
    }

   
    public String getEditExistingPagename()
    {
        return builderInputs.getString("EditExistingPagename", null);

    }
    public void  setEditExistingPagename(String value)
    {
        setStringInput ("EditExistingPagename", value);
    }

   
    public String getEditFormName()
    {
        return builderInputs.getString("EditFormName", null);

    }
    public void  setEditFormName(String value)
    {
        setStringInput ("EditFormName", value);
    }

   
    /**
     * Lowercase-initial key like fetchMethod. The create flow keeps a separate value under
     * "preApplyMethodNameCreate", so setting one leaves the other untouched.
     */
    public String getpreApplyMethodName()
    {
        return builderInputs.getString("preApplyMethodName", null);

    }
    public void  setpreApplyMethodName(String value)
    {
        setStringInput ("preApplyMethodName", value);
    }

   
    public String getpostApplyMethodName()
    {
        return builderInputs.getString("postApplyMethodName", null);

    }
    public void  setpostApplyMethodName(String value)
    {
        setStringInput ("postApplyMethodName", value);
    }

   
    /**
     * String input with a null fallback. No allowed values for it are listed in
     * BuilderStaticValues, so any string is accepted as stored.
     */
    public String getSaveErrorAction()
    {
        return builderInputs.getString("SaveErrorAction", null);

    }
    public void  setSaveErrorAction(String value)
    {
        setStringInput ("SaveErrorAction", value);
    }

   
    public String getActionAfterSaveFromEdit()
    {
        return builderInputs.getString("ActionAfterSaveFromEdit", null);

    }
    public void  setActionAfterSaveFromEdit(String value)
    {
        setStringInput ("ActionAfterSaveFromEdit", value);
    }

   
    /**
     * Choice input with BVVAL_None, BVVAL_Validate, BVVAL_TryCatch and BVVAL_Both. The same four
     * strings are repeated for CreateBeanValidation under CBVVAL_* names, but the two inputs are
     * stored under separate keys.
     */
    public String getBeanValidation()
    {
        return builderInputs.getString("BeanValidation", null);

    }
    public void  setBeanValidation(String value)
    {
        setStringInput ("BeanValidation", value);
    }

   
    /**
     * Stored apart from AllowEdit, so the two booleans can disagree; nothing here forces one to
     * follow the other.
     */
    public boolean getAllowEditFromTable()
    {
        return builderInputs.getBoolean("AllowEditFromTable", false);

    }
    public void  setAllowEditFromTable(boolean value)
    {
        setBooleanInput ("AllowEditFromTable", value);
    }

   
    /**
     * Delete-section flag, false when unset. DeleteMethod, DeleteErrorAction and ActionAfterDelete
     * stay stored whatever it holds.
     */
    public boolean getAllowDelete()
    {
        return builderInputs.getBoolean("AllowDelete", false);

    }
    public void  setAllowDelete(boolean value)
    {
        setBooleanInput ("AllowDelete", value);
    }

   
    /**
     * Capitalised "DeleteMethod", unlike the lowercase-initial "fetchMethod" key, so key spelling
     * cannot be inferred from the accessor pattern alone.
     */
    public String getDeleteMethod()
    {
        return builderInputs.getString("DeleteMethod", null);

    }
    public void  setDeleteMethod(String value)
    {
        setStringInput ("DeleteMethod", value);
    }

   
    public String getDeleteErrorAction()
    {
        return builderInputs.getString("DeleteErrorAction", null);

    }
    public void  setDeleteErrorAction(String value)
    {
        setStringInput ("DeleteErrorAction", value);
    }

   
    public String getActionAfterDelete()
    {
        return builderInputs.getString("ActionAfterDelete", null);

    }
    public void  setActionAfterDelete(String value)
    {
        setStringInput ("ActionAfterDelete", value);
    }

   
    /**
     * Independent of AllowDelete in the same way AllowEditFromTable is independent of AllowEdit.
     */
    public boolean getAllowDeleteFromTable()
    {
        return builderInputs.getBoolean("AllowDeleteFromTable", false);

    }
    public void  setAllowDeleteFromTable(boolean value)
    {
        setBooleanInput ("AllowDeleteFromTable", value);
    }

   
    /**
     * Boolean with a false fallback, so the confirm setting reads as off until it is set.
     */
    public boolean getDoDeleteConfirm()
    {
        return builderInputs.getBoolean("DoDeleteConfirm", false);

    }
    public void  setDoDeleteConfirm(boolean value)
    {
        setBooleanInput ("DoDeleteConfirm", value);
    }

   
    /**
     * Create-section flag, false when unset. The create inputs below mirror the edit inputs but
     * use their own keys.
     */
    public boolean getAllowCreate()
    {
        return builderInputs.getBoolean("AllowCreate", false);

    }
    public void  setAllowCreate(boolean value)
    {
        setBooleanInput ("AllowCreate", value);
    }

   
    /**
     * Create page-source choice with CPSVAL_existing and CPSVAL_import. Its URL companion is keyed
     * "CreatePageImportedPageURL", with an extra "Page" that the collection, view and edit URL
     * keys lack.
     */
    public String getCreatePageSource()
    {
        return builderInputs.getString("CreatePageSource", null);

    }
    public void  setCreatePageSource(String value)
    {
        setStringInput ("CreatePageSource", value);
    }

   
    public String getCreatePageImportedPageURL()
    {
        return builderInputs.getString("CreatePageImportedPageURL", null);

    }
    public void  setCreatePageImportedPageURL(String value)
    {
        setStringInput ("CreatePageImportedPageURL", value);
    }

   
    public String getCreateExistingPagename()
    {
        return builderInputs.getString("CreateExistingPagename", null);

    }
    public void  setCreateExistingPagename(String value)
    {
        setStringInput ("CreateExistingPagename", value);
    }

   
    public String getCreateFormName()
    {
        return builderInputs.getString("CreateFormName", null);

    }
    public void  setCreateFormName(String value)
    {
        setStringInput ("CreateFormName", value);
    }

   
    /**
     * Lowercase-initial key like the other method-name inputs. The null fallback means an unset
     * method name comes back as null, not as an empty string.
     */
    public String getinstantiateMethodName()
    {
        return builderInputs.getString("instantiateMethodName", null);

    }
    public void  setinstantiateMethodName(String value)
    {
        setStringInput ("instantiateMethodName", value);
    }

   
    public String getpreApplyMethodNameCreate()
    {
        return builderInputs.getString("preApplyMethodNameCreate", null);

    }
    public void  setpreApplyMethodNameCreate(String value)
    {
        setStringInput ("preApplyMethodNameCreate", value);
    }

   
    public String getpostApplyMethodNameCreate()
    {
        return builderInputs.getString("postApplyMethodNameCreate", null);

    }
    public void  setpostApplyMethodNameCreate(String value)
    {
        setStringInput ("postApplyMethodNameCreate", value);
    }

   
    /**
     * Create-flow counterpart of SaveErrorAction, stored under a separate key, so edit and create
     * can carry different values.
     */
    public String getSaveForCreateErrorAction()
    {
        return builderInputs.getString("SaveForCreateErrorAction", null);

    }
    public void  setSaveForCreateErrorAction(String value)
    {
        setStringInput ("SaveForCreateErrorAction", value);
    }

   
    public String getActionAfterSaveForCreate()
    {
        return builderInputs.getString("ActionAfterSaveForCreate", null);

    }
    public void  setActionAfterSaveForCreate(String value)
    {
        setStringInput ("ActionAfterSaveForCreate", value);
    }

   
    /**
     * Uses the CBVVAL_* value set, which matches BVVAL_* string for string. A value written for
     * either input is therefore valid for the other, but the two are stored apart.
     */
    public String getCreateBeanValidation()
    {
        return builderInputs.getString("CreateBeanValidation", null);

    }
    public void  setCreateBeanValidation(String value)
    {
        setStringInput ("CreateBeanValidation", value);
    }

   
    /**
     * The first of the layout inputs (display locations, tag names, button labels). All are plain
     * strings with a null fallback and no listed allowed values.
     */
    public String getCollectionDisplayLocation()
    {
        return builderInputs.getString("CollectionDisplayLocation", null);

    }
    public void  setCollectionDisplayLocation(String value)
    {
        setStringInput ("CollectionDisplayLocation", value);
    }

   
    /**
     * Read independently of DoDataPaging, so a tag name can be stored while paging is off.
     */
    public String getPagingButtonsTag()
    {
        return builderInputs.getString("PagingButtonsTag", null);

    }
    public void  setPagingButtonsTag(String value)
    {
        setStringInput ("PagingButtonsTag", value);
    }

   
    public String getViewDisplayLocation()
    {
        return builderInputs.getString("ViewDisplayLocation", null);

    }
    public void  setViewDisplayLocation(String value)
    {
        setStringInput ("ViewDisplayLocation", value);
    }

   
    /**
     * Tag name and label come in pairs (BackFromView, EditFromView, DeleteFromView and so on).
     * Each half has its own key, so setting one leaves the other null until it is set too.
     */
    public String getBackFromViewTagName()
    {
        return builderInputs.getString("BackFromViewTagName", null);

    }
    public void  setBackFromViewTagName(String value)
    {
        setStringInput ("BackFromViewTagName", value);
    }

   
    public String getBackFromViewButtonLabel()
    {
        return builderInputs.getString("BackFromViewButtonLabel", null);

    }
    public void  setBackFromViewButtonLabel(String value)
    {
        setStringInput ("BackFromViewButtonLabel", value);
    }

   
    public String getEditFromViewTagName()
    {
        return builderInputs.getString("EditFromViewTagName", null);

    }
    public void  setEditFromViewTagName(String value)
    {
        setStringInput ("EditFromViewTagName", value);
    }

   
    public String getEditFromViewButtonLabel()
    {
        return builderInputs.getString("EditFromViewButtonLabel", null);

    }
    public void  setEditFromViewButtonLabel(String value)
    {
        setStringInput ("EditFromViewButtonLabel", value);
    }

   
    public String getDeleteFromViewTagName()
    {
        return builderInputs.getString("DeleteFromViewTagName", null);

    }
    public void  setDeleteFromViewTagName(String value)
    {
        setStringInput ("DeleteFromViewTagName", value);
    }

   
    public String getDeleteFromViewButtonLabel()
    {
        return builderInputs.getString("DeleteFromViewButtonLabel", null);

    }
    public void  setDeleteFromViewButtonLabel(String value)
    {
        setStringInput ("DeleteFromViewButtonLabel", value);
    }

   
    public String getEditDisplayLocation()
    {
        return builderInputs.getString("EditDisplayLocation", null);

    }
    public void  setEditDisplayLocation(String value)
    {
        setStringInput ("EditDisplayLocation", value);
    }

   
    /**
     * Edit-page controls use keys with mixed patterns, "SaveFromEditTagName" next to
     * "BackFromEditBackButtonTagName", so each key must be copied exactly as written.
     */
    public String getSaveFromEditTagName()
    {
        return builderInputs.getString("SaveFromEditTagName", null);

    }
    public void  setSaveFromEditTagName(String value)
    {
        setStringInput ("SaveFromEditTagName", value);
    }

   
    public String getSaveFromEditButtonLabel()
    {
        return builderInputs.getString("SaveFromEditButtonLabel", null);

    }
    public void  setSaveFromEditButtonLabel(String value)
    {
        setStringInput ("SaveFromEditButtonLabel", value);
    }

   
    public String getBackFromEditBackButtonTagName()
    {
        return builderInputs.getString("BackFromEditBackButtonTagName", null);

    }
    public void  setBackFromEditBackButtonTagName(String value)
    {
        setStringInput ("BackFromEditBackButtonTagName", value);
    }

   
    public String getBackFromEditButtonLabel()
    {
        return builderInputs.getString("BackFromEditButtonLabel", null);

    }
    public void  setBackFromEditButtonLabel(String value)
    {
        setStringInput ("BackFromEditButtonLabel", value);
    }

   
    public String getCancelEditButtonTagName()
    {
        return builderInputs.getString("CancelEditButtonTagName", null);

    }
    public void  setCancelEditButtonTagName(String value)
    {
        setStringInput ("CancelEditButtonTagName", value);
    }

   
    public String getCancelEditButtonLabel()
    {
        return builderInputs.getString("CancelEditButtonLabel", null);

    }
    public void  setCancelEditButtonLabel(String value)
    {
        setStringInput ("CancelEditButtonLabel", value);
    }

   
    /**
     * Create-control inputs start here. The save-on-create tag is keyed "SaveOnCreateTagName"
     * while its label is "SaveFromCreateButtonLabel", so the two halves of that pair do not share
     * a prefix.
     */
    public String getCreateFromMainTagName()
    {
        return builderInputs.getString("CreateFromMainTagName", null);

    }
    public void  setCreateFromMainTagName(String value)
    {
        setStringInput ("CreateFromMainTagName", value);
    }

   
    public String getCreateFromMainButtonLabel()
    {
        return builderInputs.getString("CreateFromMainButtonLabel", null);

    }
    public void  setCreateFromMainButtonLabel(String value)
    {
        setStringInput ("CreateFromMainButtonLabel", value);
    }

   
    public String getCreateDisplayLocation()
    {
        return builderInputs.getString("CreateDisplayLocation", null);

    }
    public void  setCreateDisplayLocation(String value)
    {
        setStringInput ("CreateDisplayLocation", value);
    }

   
    public String getBackFromCreateBackButtonTagName()
    {
        return builderInputs.getString("BackFromCreateBackButtonTagName", null);

    }
    public void  setBackFromCreateBackButtonTagName(String value)
    {
        setStringInput ("BackFromCreateBackButtonTagName", value);
    }

   
    public String getBackFromCreateButtonLabel()
    {
        return builderInputs.getString("BackFromCreateButtonLabel", null);

    }
    public void  setBackFromCreateButtonLabel(String value)
    {
        setStringInput ("BackFromCreateButtonLabel", value);
    }

   
    public String getCancelCreateButtonTagName()
    {
        return builderInputs.getString("CancelCreateButtonTagName", null);

    }
    public void  setCancelCreateButtonTagName(String value)
    {
        setStringInput ("CancelCreateButtonTagName", value);
    }

   
    public String getCancelCreateButtonLabel()
    {
        return builderInputs.getString("CancelCreateButtonLabel", null);

    }
    public void  setCancelCreateButtonLabel(String value)
    {
        setStringInput ("CancelCreateButtonLabel", value);
    }

   
    /**
     * Note the "On" in this key against the "From" in the matching label key below.
     */
    public String getSaveOnCreateTagName()
    {
        return builderInputs.getString("SaveOnCreateTagName", null);

    }
    public void  setSaveOnCreateTagName(String value)
    {
        setStringInput ("SaveOnCreateTagName", value);
    }

   
    public String getSaveFromCreateButtonLabel()
    {
        return builderInputs.getString("SaveFromCreateButtonLabel", null);

    }
    public void  setSaveFromCreateButtonLabel(String value)
    {
        setStringInput ("SaveFromCreateButtonLabel", value);
    }

   
    /**
     * String rather than boolean, so it returns null when unset and a caller must compare the text
     * instead of relying on a false default.
     */
    public String getPortletAdapterEnabled()
    {
        return builderInputs.getString("PortletAdapterEnabled", null);

    }
    /**
     * Stored through setStringInput, which matches the string-typed getter above. Switching only
     * one side to a boolean call would make the pair use different input types.
     */
    public void  setPortletAdapterEnabled(String value)
    {
        setStringInput ("PortletAdapterEnabled", value);
    }

   
    /**
     * Collects the input keys as compile-time constants that are implicitly public, static and
     * final. Each constant's value equals its name, so a reference such as
     * BuilderStaticValues.AllowEdit yields "AllowEdit", the same literal the accessors use.
     */
    public interface BuilderStaticValues
    {
        /**
         * Same id string the constructor passes to the superclass. The two copies are separate
         * literals and must be kept identical by hand.
         */
        static final String BuilderDefId          = "com.valvatia.builders.webapp.BeanMasterDetailBuilder";
        static final String  Name = "Name";
        static final String  ModelName = "ModelName";
        static final String  SetProfiledInputValues = "SetProfiledInputValues";
        static final String  CollectionDatasource = "CollectionDatasource";
        static final String  Classname = "Classname";
        static final String  MainPageSource = "MainPageSource";
            /**
             * The indented *VAL_* constants list the accepted strings for the choice input just
             * above them. The indentation is only a visual grouping; in Java they are ordinary
             * members of this interface.
             */
            static final String MPSVAL_existing = "existing";
            static final String MPSVAL_import = "import";
        static final String  CollectionImportedPageURL = "CollectionImportedPageURL";
        static final String  CollectionExistingPagename = "CollectionExistingPagename";
        static final String  DoDataPaging = "DoDataPaging";
        static final String  RowsPerPage = "RowsPerPage";
        static final String  MakeUIFromAttributes = "MakeUIFromAttributes";
            /**
             * "true" and "false" here are strings, so they are compared as text and are not Java
             * booleans.
             */
            static final String MUIFAVAL_true = "true";
            static final String MUIFAVAL_false = "false";
        static final String  UseLinksNotButtons = "UseLinksNotButtons";
            /**
             * Allowed values for UseLinksNotButtons, the one choice input whose two options are
             * "buttons" and "links" rather than existing/import or true/false.
             */
            static final String ULNBVAL_buttons = "buttons";
            static final String ULNBVAL_links = "links";
        static final String  AllowView = "AllowView";
        static final String  ViewLinkField = "ViewLinkField";
        static final String  ViewPageSource = "ViewPageSource";
            static final String VPSVAL_existing = "existing";
            static final String VPSVAL_import = "import";
        static final String  ViewImportedPageURL = "ViewImportedPageURL";
        static final String  ViewExistingPagename = "ViewExistingPagename";
        static final String  DetailDiffers = "DetailDiffers";
        static final String  DetailClassName = "DetailClassName";
        /**
         * The only constant here whose name and value start with a lowercase letter besides the
         * method-name keys, mirroring the lowercase accessor names.
         */
        static final String  fetchMethod = "fetchMethod";
        static final String  AllowEdit = "AllowEdit";
        static final String  EditPageSource = "EditPageSource";
            static final String EPSVAL_existing = "existing";
            static final String EPSVAL_import = "import";
        static final String  EditImportedPageURL = "EditImportedPageURL";
        static final String  EditExistingPagename = "EditExistingPagename";
        static final String  EditFormName = "EditFormName";
        static final String  preApplyMethodName = "preApplyMethodName";
        static final String  postApplyMethodName = "postApplyMethodName";
        static final String  SaveErrorAction = "SaveErrorAction";
        static final String  ActionAfterSaveFromEdit = "ActionAfterSaveFromEdit";
        static final String  BeanValidation = "BeanValidation";
            /**
             * The value strings are case-sensitive, so "TryCatch" must keep its internal capital
             * to match this constant.
             */
            static final String BVVAL_None = "None";
            static final String BVVAL_Validate = "Validate";
            static final String BVVAL_TryCatch = "TryCatch";
            static final String BVVAL_Both = "Both";
        static final String  AllowEditFromTable = "AllowEditFromTable";
        static final String  AllowDelete = "AllowDelete";
        static final String  DeleteMethod = "DeleteMethod";
        static final String  DeleteErrorAction = "DeleteErrorAction";
        static final String  ActionAfterDelete = "ActionAfterDelete";
        static final String  AllowDeleteFromTable = "AllowDeleteFromTable";
        static final String  DoDeleteConfirm = "DoDeleteConfirm";
        static final String  AllowCreate = "AllowCreate";
        static final String  CreatePageSource = "CreatePageSource";
            /**
             * The four page-source choice inputs (MainPageSource, ViewPageSource, EditPageSource,
             * CreatePageSource) all use the same pair of values, "existing" and "import", each
             * under its own prefix.
             */
            static final String CPSVAL_existing = "existing";
            static final String CPSVAL_import = "import";
        static final String  CreatePageImportedPageURL = "CreatePageImportedPageURL";
        static final String  CreateExistingPagename = "CreateExistingPagename";
        static final String  CreateFormName = "CreateFormName";
        static final String  instantiateMethodName = "instantiateMethodName";
        static final String  preApplyMethodNameCreate = "preApplyMethodNameCreate";
        static final String  postApplyMethodNameCreate = "postApplyMethodNameCreate";
        static final String  SaveForCreateErrorAction = "SaveForCreateErrorAction";
        static final String  ActionAfterSaveForCreate = "ActionAfterSaveForCreate";
        static final String  CreateBeanValidation = "CreateBeanValidation";
            /**
             * Duplicates the BVVAL_* strings under a prefix tied to CreateBeanValidation, so code
             * can name the set for each input separately.
             */
            static final String CBVVAL_None = "None";
            static final String CBVVAL_Validate = "Validate";
            static final String CBVVAL_TryCatch = "TryCatch";
            static final String CBVVAL_Both = "Both";
        static final String  CollectionDisplayLocation = "CollectionDisplayLocation";
        static final String  PagingButtonsTag = "PagingButtonsTag";
        static final String  ViewDisplayLocation = "ViewDisplayLocation";
        static final String  BackFromViewTagName = "BackFromViewTagName";
        static final String  BackFromViewButtonLabel = "BackFromViewButtonLabel";
        static final String  EditFromViewTagName = "EditFromViewTagName";
        static final String  EditFromViewButtonLabel = "EditFromViewButtonLabel";
        static final String  DeleteFromViewTagName = "DeleteFromViewTagName";
        static final String  DeleteFromViewButtonLabel = "DeleteFromViewButtonLabel";
        static final String  EditDisplayLocation = "EditDisplayLocation";
        static final String  SaveFromEditTagName = "SaveFromEditTagName";
        static final String  SaveFromEditButtonLabel = "SaveFromEditButtonLabel";
        static final String  BackFromEditBackButtonTagName = "BackFromEditBackButtonTagName";
        static final String  BackFromEditButtonLabel = "BackFromEditButtonLabel";
        static final String  CancelEditButtonTagName = "CancelEditButtonTagName";
        static final String  CancelEditButtonLabel = "CancelEditButtonLabel";
        static final String  CreateFromMainTagName = "CreateFromMainTagName";
        static final String  CreateFromMainButtonLabel = "CreateFromMainButtonLabel";
        static final String  CreateDisplayLocation = "CreateDisplayLocation";
        static final String  BackFromCreateBackButtonTagName = "BackFromCreateBackButtonTagName";
        static final String  BackFromCreateButtonLabel = "BackFromCreateButtonLabel";
        static final String  CancelCreateButtonTagName = "CancelCreateButtonTagName";
        static final String  CancelCreateButtonLabel = "CancelCreateButtonLabel";
        static final String  SaveOnCreateTagName = "SaveOnCreateTagName";
        static final String  SaveFromCreateButtonLabel = "SaveFromCreateButtonLabel";
        /**
         * The last key, paired with the string-typed PortletAdapterEnabled accessors. It has no
         * value constants, so no allowed strings are listed for it.
         */
        static final String  PortletAdapterEnabled = "PortletAdapterEnabled";
    }
    /**
     * Passes parent and gc on unchanged and supplies the builder id, so the superclass can set up
     * the inherited builderInputs store that every accessor relies on.
     */
    public BeanMasterDetail(BuilderCall parent,
                            GenContext gc)
    {
        // The id literal duplicates BuilderStaticValues.BuilderDefId. Editing one without the
        // other would leave the constant describing a different builder than the one this object
        // registers as.
        super (parent, gc, "com.valvatia.builders.webapp.BeanMasterDetailBuilder");
        // A zero-length array, so no input is declared required and a call may leave every input
        // unset; the getters then return null or false.
        String[]  requiredInputs = new String[0];
        // Runs after super(...) because Java requires the superclass constructor to come first.
        // This step then replaces the required-input names with the empty array built above.
        setRequiredInputNames(requiredInputs);        
    }
}
