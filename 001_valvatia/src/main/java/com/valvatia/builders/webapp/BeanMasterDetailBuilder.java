/*
 * Generates a bean-backed master/detail web app: a main page listing a collection, plus optional
 * view, edit and create pages. Each page comes either from an existing page or from an imported
 * URL. doBuilderCall checks the inputs and has the ImportedModelBuilder superclass generate the
 * imported model in the Construction phase. It then defers itself to the Validation phase, where
 * it hides the helper variables, methods and action lists. getInputValue overrides the base lookup
 * and answers every name carrying the portletbase_beancrud_ prefix from this builder's own inputs.
 * The answers are Enable/Disable switches, derived names, parsed page locations or Java method
 * bodies built as strings. Nearly every derived name hangs off the Name input, so hideClutter must
 * produce the same names that the lookup hands out.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.ModelGenerateException;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

public class BeanMasterDetailBuilder extends ImportedModelBuilder
{
    private static final String BEANCURDS_RETRIEVER_FULL = "com.valvatia.builders.webapp.methods.BeanCollectionDataRetriever";
    private static final String BEANCURDS_RETRIEVER = "BeanCollectionDataRetriever";
    /**
     * Name of a variable that hideClutter hides; nothing in this class creates it.
     */
    private static final String BEANCURDS_LJO = "bcMethods";
    /**
     * Fully qualified static method written into the generated delete body, where it is called
     * with the numeric id and an iterator over the collection to pick the object to delete.
     */
    private static final String GET_OBJECT_METHOD = "com.valvatia.methods.CollectionUtil.getObject";

    /**
     * The two string values returned for every on/off profiled input; callers receive these words,
     * not booleans.
     */
    private static final String DISABLED = "Disable";
    private static final String ENABLED = "Enable";

    /**
     * Suffixes recognized by getMyInputValue once INPUT_PREFIX is stripped. Matching uses
     * String.equals, so case counts, and any suffix without a branch falls through to the final
     * else and throws ModelGenerateException.
     */
    public static interface ProfiledInputs
    {
        public static final String COLLECTION_DATA_PAGE_DATASOURCE = "CollectionDataPageDataSource";
        public static final String COLLECTION_DATA_PAGE_NAME = "CollectionDataPageName";
        public static final String VIEW_DATA_PAGE_NAME = "ViewDataPageName";
        public static final String EDIT_DATA_PAGE_NAME = "EditDataPageName";
        public static final String CREATE_DATA_PAGE_NAME = "CreateDataPageName";

        public static final String COLLECTION_IMPORTED_PAGE_URL = "CollectionImportedPageURL";
        public static final String DISABLE_MAIN_IMPORTED_PAGE = "DisableMainImportedPage";
        public static final String DISABLE_CREATE_IMPORTED_PAGE = "DisableCreateImportedPage";

        /**
         * These two suffixes start with a lower-case letter, unlike their neighbours, and a
         * request must use exactly this spelling to match.
         */
        public static final String VIEW_IMPORTED_PAGE_URL = "viewPageImportedPageURL";
        public static final String CREATE_IMPORTED_PAGE_URL = "createPageImportedPageURL";

        public static final String EDIT_IMPORTED_PAGE_URL = "editPageImportedPageURL";
        public static final String DISABLE_VIEW_IMPORTED_PAGE = "DisableViewImportedPage";
        public static final String DISABLE_EDIT_IMPORTED_PAGE = "DisableEditImportedPage";



        public static final String COLLECTION_PAGE_DISPLAY_LOCATION = "CollectionPageDisplayLocation";
        public static final String VIEW_PAGE_DISPLAY_LOCATION = "ViewPageDisplayLocation";
        public static final String EDIT_PAGE_DISPLAY_LOCATION = "EditPageDisplayLocation";
        public static final String CREATE_PAGE_DISPLAY_LOCATION = "CreatePageDisplayLocation";


        /**
         * The suffix text equals the DoDataPaging builder input name, but here it is only the key
         * of a profiled request; the answer is Enable or Disable derived from that input.
         */
        public static final String COLLECTION_DO_PAGING = "DoDataPaging";
        public static final String COLLECTION_PAGING_BUTTONS_TAG = "CollectionPagingButtonsTag";
        public static final String COLLECTION_PAGE_PAGE_SIZE = "CollectionPageSize";
        public static final String COLLECTION_PA_NAME = "CollectionPAName";
        public static final String COLLECTION_PA_RETRIEVER_LJO_NAME = "CollectionPARetrieverLJOName";
        public static final String COLLECTION_INIT_RETRIEVER_METHOD_NAME = "CollectionInitRetrieverMethodName";
        public static final String COLLECTION_PA_RESET_METHOD_NAME = "paResetMethodName";
        public static final String COLLECTION_PA_RESET_METHOD_BODY = "paResetMethodBody";
        public static final String COLLECTION_INIT_RETRIEVER_METHOD_BODY = "CollectionInitRetrieverMethodBody";

        public static final String DELETE_FROM_VIEW_ARG = "DeleteFromViewArg";
        public static final String COLLECTION_ID_DFM_FIELDNAME = "CollectionIdDFMFieldname";
        public static final String CREATE_ID_DFM_FIELDNAME = "createIdDFMFieldName";
        public static final String COLLECTION_EDIT_LINK_DFM = "CollectionEditLinkDFM";

        public static final String VIEW_ID_DFM_FIELDNAME = "ViewIdDFMFieldname";
        public static final String EDIT_ID_DFM_FIELDNAME = "EditIdDFMFieldName";
        public static final String COLLECTION_DO_VIEW_PAGE_LOCATION = "CollectionDoViewPageLocation";
        public static final String COLLECTION_DO_EDIT_PAGE_LOCATION = "CollectionDoEditPageLocation";
        public static final String COLLECTION_DO_DELETE_PAGE_LOCATION = "CollectionDoDeletePageLocation";
        public static final String MAKE_UI_FROM_BEAN_ATTRIBUTES = "MakeUIFromBeanAttributes";
        public static final String COLLECTION_DELETE_LINK_DFM = "CollectionDeleteLinkDFM";
        public static final String COLLECTION_DELETE_CONTROL_TYPE = "CollectionDeleteControlType";
        public static final String COLLECTION_VIEW_LINK_COLNAME = "CollectionViewlinkColname";
        public static final String VIEW_OBJ_ACCESSOR_METHODNAME = "ViewObjAccessorMethodname";
        public static final String VIEW_OBJ_CLASSNAME = "ViewObjClassname";
        public static final String MASTER_OBJ_CLASSNAME = "MasterObjClassname";
        public static final String VIEW_ACCESSORS_ENABLED = "ViewDetailAccessorsEnabled";
        public static final String ENABLE_SUPERMODEL_MAIN = "enableSupermodelMain";

        public static final String DCM_CONTAINER_FIELD = "DCMContainerField";
        public static final String COLLECTION_LINK_OBJ_ID = "CollectionLinkObjId";

        public static final String COLLECTION_MAIN_PAGE_NAME = "CollectionMainPageName";
        public static final String COLLECTION_VIEW_PAGE_NAME = "CollectionViewPageName";
        public static final String COLLECTION_CREATE_PAGE_NAME = "CollectionCreatePageName";
        public static final String COLLECTION_EDIT_PAGE_NAME = "CollectionEditPageName";
        public static final String COLLECTION_DO_VIEW_AL_NAME = "CollectionDoViewALName";
        public static final String COLLECTION_DO_SAVE_AL_NAME = "CollectionDoSaveALName";
        public static final String COLLECTION_DO_EDIT_AL_NAME = "CollectionDoEditALName";
        public static final String COLLECTION_DO_CREATE_AL_NAME = "CollectionDoCreateALName";
        public static final String COLLECTION_DO_SAVE_FOR_CREATE_AL_NAME = "CollectionDoSaveForCreateALName";
        public static final String COLLECTION_DO_VIEW_TAG_NAME = "CollectionDoViewTagName";
        public static final String VIEW_GET_COLLECTION_METHOD_NAME = "ViewGetCollectionMethodName";
        public static final String VIEW_GET_COLLECTION_METHOD_BODY = "ViewGetCollectionMethodBody";
        public static final String VIEW_DOVIEW_AL_FETCH_ACTION = "ViewDoViewALFetchAction";
        public static final String VIEW_OBJECT_LJO_NAME = "ViewObjectLJOName";
        public static final String MASTER_OBJECT_LJO_NAME = "MasterObjectLJOName";
        public static final String VIEW_FETCH_SELECTED_OBJECT2_METHOD_NAME = "ViewFetchSelectedObject2MethodName";
        public static final String VIEW_FETCH_SELECTED_OBJECT2_METHOD_BODY = "ViewFetchSelectedObject2MethodBody";
        public static final String VIEW_FETCH_SELECTED_OBJECT_METHOD_NAME = "ViewFetchSelectedObjectMethodName";
        public static final String VIEW_FETCH_SELECTED_OBJECT_METHOD_BODY = "ViewFetchSelectedObjectMethodBody";
        public static final String COLLECTION_PAGING_BUTTONS_NAME = "PagingButtonsName";
        public static final String PAGING_BUTTONS_PAGE_LOCATION = "PagingButtonsPageLocation";
        public static final String DO_SAVE_METHOD_BODY = "DoSaveMethodBody";
        public static final String DO_SAVE_FOR_CREATE_METHOD_BODY = "DoSaveForCreateMethodBody";
        public static final String CLEAR_CREATE_PAGE_ERRORS_METHOD_NAME = "clearCreatePageErrorsMethodName";
        public static final String CLEAR_EDIT_PAGE_ERRORS_METHOD_NAME = "clearEditPageErrorsMethodName";

        public static final String DELETE_ENABLED = "DeleteEnabled";
        public static final String CONFIRM_DELETE = "ConfirmDelete";
        public static final String CONFIRM_DELETE_FROM_VIEW = "ConfirmDeleteFromView";
        public static final String DELETE_FROM_TABLE_ENABLED = "DeleteFromTableEnabled";
        public static final String DELETE_METHOD_NAME = "DeleteMethodName";
        public static final String DELETE_METHOD_BODY = "DeleteMethodBody";
        public static final String DELETE_ACTION = "DeleteActionListDeleteAction";
        public static final String DELETE_ACTIONLIST_NAME = "DeleteActionListName";
        public static final String ACTION_AFTER_DELETE = "ActionAfterDelete";


        public static final String COLLECTION_DO_EDIT_FROM_BUTTON_AL_NAME = "CollectionDoEditFromButtonALName";
        public static final String COLLECTION_DO_CREATE_FROM_BUTTON_AL_NAME = "CollectionDoCreateFromButtonALName";
        public static final String COLLECTION_DO_VIEW_FROM_EDIT_PAGE_NAME= "CollectionDoViewFromEditPageName";
        public static final String APPLY_UPDATES_METHOD_NAME = "ApplyUpdatesMethodName";
        public static final String APPLY_UPDATES_METHOD_BODY = "applyUpdatesMethodBody";

        public static final String VIEW_ENABLED = "ViewEnabled";
        public static final String EDIT_ENABLED = "EditEnabled";
        public static final String EDIT_FROM_VIEW_ENABLED = "EditFromViewEnabled";
        public static final String CREATE_ENABLED = "CreateEnabled";

        public static final String DO_SAVE_ERROR_ACTION = "doSaveErrorAction";
        public static final String DO_SAVE_FOR_CREATE_ERROR_ACTION = "doSaveForCreateErrorAction";


        public static final String PRE_APPLY_METHOD_NAME = "preApplyMethodName";
        public static final String POST_APPLY_METHOD_NAME = "postApplyMethodName";
        public static final String PRE_APPLY_MC_NAME = "preApplyMCName";
        public static final String POST_APPLY_MC_NAME = "postApplyMCName";

        public static final String PRE_APPLY_CREATE_MC_NAME = "preApplyCreateMCName";
        public static final String POST_APPLY_CREATE_MC_NAME = "postApplyCreateMCName";
        public static final String APPLY_UPDATES_CREATE_METHOD_NAME = "ApplyUpdatesCreateMethodName";
        public static final String PRE_APPLY_METHOD_NAME_CREATE = "preApplyCreateMethodName";
        public static final String POST_APPLY_METHOD_NAME_CREATE = "postApplyCreateMethodName";

        public static final String ASSIGN_INSTANTIATE_METHOD_NAME = "assignInstantiatedObjMethodName";
        public static final String ASSIGN_INSTANTIATE_METHOD_BODY = "assignInstantiatedObjMethodBody";

        public static final String NULL_METHOD_NAME = "NullMethodName";
        public static final String EDIT_FROM_VIEW_TAG = "editFromViewTag";
        public static final String SAVE_FROM_EDIT_TAG = "saveOnEditPageTagName";
        public static final String GET_CURRENT_OBJECT = "GetCurrentObject";


        public static final String SAVE_ERROR_HANDLER_ENABLED = "saveErrorHandlerEnabled";
        public static final String CREATE_ERROR_HANDLER_ENABLED = "createErrorHandlerEnabled";


        public static final String BACK_FROM_VIEW_LINK_ENABLED = "BackFromViewLinkEnabled";
        public static final String BACK_FROM_VIEW_BUTTON_ENABLED = "BackFromViewButtonEnabled";
        public static final String BACK_FROM_VIEW_BUTTON_LABEL = "BackFromViewButtonLabel";
        public static final String BACK_FROM_VIEW_BUTTON_PAGE_LOCATION = "BackFromViewButtonPageLocation";
        public static final String EDIT_FROM_VIEW_LINK_ENABLED = "EditFromViewLinkEnabled";
        public static final String EDIT_FROM_VIEW_BUTTON_ENABLED = "EditFromViewButtonEnabled";
        public static final String EDIT_FROM_VIEW_BUTTON_LABEL = "EditFromViewButtonLabel";
        public static final String EDIT_FROM_VIEW_BUTTON_PAGE_LOCATION = "EditFromViewButtonPageLocation";
        public static final String DELETE_FROM_VIEW_LINK_ENABLED = "DeleteFromViewLinkEnabled";
        public static final String DELETE_FROM_VIEW_BUTTON_ENABLED = "DeleteFromViewButtonEnabled";
        public static final String DELETE_FROM_VIEW_BUTTON_LABEL = "DeleteFromViewButtonLabel";
        public static final String DELETE_FROM_VIEW_BUTTON_PAGE_LOCATION = "DeleteFromViewButtonPageLocation";
        public static final String BACK_FROM_EDIT_LINK_ENABLED = "BackFromEditLinkEnabled";
        public static final String BACK_FROM_EDIT_BUTTON_ENABLED = "BackFromEditButtonEnabled";
        public static final String BACK_FROM_EDIT_BUTTON_LABEL = "BackFromEditButtonLabel";
        public static final String BACK_FROM_EDIT_BUTTON_PAGE_LOCATION = "BackFromEditPageLocation";
        public static final String CANCEL_FROM_EDIT_LINK_ENABLED = "CancelEditLinkEnabled";
        public static final String CANCEL_FROM_EDIT_BUTTON_ENABLED = "CancelEditButtonEnabled";
        public static final String CANCEL_FROM_EDIT_BUTTON_LABEL = "CancelEditButtonLabel";
        public static final String CANCEL_FROM_EDIT_BUTTON_PAGE_LOCATION = "CancelEditPageLocation";
        public static final String SAVE_FROM_EDIT_LINK_ENABLED = "SaveFromEditLinkEnabled";
        public static final String SAVE_FROM_EDIT_BUTTON_ENABLED = "SaveFromEditButtonEnabled";
        public static final String SAVE_FROM_EDIT_BUTTON_LABEL = "SaveFromEditButtonLabel";
        public static final String SAVE_FROM_EDIT_BUTTON_PAGE_LOCATION = "SaveFromEditButtonLocation";
        public static final String SAVE_FROM_EDIT_FORM_NAME = "SaveFromEditFormName";
        public static final String CREATE_FROM_MAIN_LINK_ENABLED = "CreateFromMainLinkEnabled";
        public static final String CREATE_FROM_MAIN_BUTTON_ENABLED = "CreateFromMainButtonEnabled";
        public static final String CREATE_FROM_MAIN_BUTTON_LABEL = "CreateFromMainButtonLabel";
        public static final String CREATE_FROM_MAIN_BUTTON_PAGE_LOCATION = "CreateFromMainButtonPageLocation";
        public static final String BACK_FROM_CREATE_LINK_ENABLED = "BackFromCreateLinkEnabled";
        public static final String BACK_FROM_CREATE_BUTTON_ENABLED = "BackFromCreateButtonEnabled";
        public static final String BACK_FROM_CREATE_BUTTON_LABEL = "BackFromCreateButtonLabel";
        public static final String BACK_FROM_CREATE_BUTTON_PAGE_LOCATION = "BackFromCreateButtonPageLocation";
        public static final String CANCEL_FROM_CREATE_LINK_ENABLED = "CancelFromCreateLinkEnabled";
        public static final String CANCEL_FROM_CREATE_BUTTON_ENABLED = "CancelFromCreateButtonEnabled";
        public static final String CANCEL_FROM_CREATE_BUTTON_LABEL = "CancelFromCreateButtonLabel";
        public static final String CANCEL_FROM_CREATE_BUTTON_PAGE_LOCATION = "CancelFromCreateButtonPageLocation";
        public static final String SAVE_FROM_CREATE_LINK_ENABLED = "SaveFromCreateLinkEnabled";
        public static final String SAVE_FROM_CREATE_BUTTON_ENABLED = "SaveFromCreateButtonEnabled";
        public static final String SAVE_FROM_CREATE_BUTTON_LABEL = "SaveFromCreateButtonLabel";
        public static final String SAVE_FROM_CREATE_BUTTON_PAGE_LOCATION = "SaveFromCreateButtonPageLocation";

        public static final String SAVE_FROM_CREATE_FORM_NAME = "DoSaveForCreateFormName";


        // constants for ProfiledInput lookup..
        public static final String INPUT_PREFIX = "portletbase_beancrud_";
        /**
         * Unlike most suffixes, these two carry a DataPage_ part, so the full requested name is
         * portletbase_beancrud_DataPage_BeanValidation.
         */
        public static final String BEAN_VALIDATION = "DataPage_BeanValidation";
        public static final String CREATE_BEAN_VALIDATION = "DataPage_CreateBeanValidation";

        /**
         * Used as the substring offset: the prefix is 21 characters, so
         * "portletbase_beancrud_EditEnabled" yields "EditEnabled".
         */
        public static final int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length(); // get the length of the prefix..
    }


    /**
     * Set at the start of every doBuilderCall and read only by getGetCollectionMethodBody to call
     * generateIndirectReference. That body can therefore be built only after a doBuilderCall has
     * stored a WebApp, and it uses whichever WebApp the latest call passed.
     */
    private WebApp _webApp = null;

    /**
     * Runs once in the Construction phase and, because of the deferral below, again in the
     * Validation phase; the phase string picks the branch, and any other phase only runs
     * validation.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
        // Every exception raised here, including ModelGenerateException from getMyInputValue or
        // getPageLocation, is turned into an error message on the builder call instead of
        // propagating.
        try
        {
            _webApp = webApp;
            // validateInputs runs before this branch in every phase, so configuration errors show
            // on the builder call even before the deferred pass.
            String phase = genContext.getGenerationPhase();

            // do input validation for both Construction and Validation phases to look for user configuration problems
            // early.. (so don't have to wait until other builders have run..)
            validateInputs(builderCall, builderInputs);

            // The superclass generation, and in the Validation branch the hiding, run only when
            // getMessage(1) returns null; validateInputs may just have added error messages to
            // this same call. The deferral happens either way, so the Validation pass still comes
            // back here.
            if ("Construction".equals(phase))
            {
                // have the superclass generate the model files etc.. then we'll deal with the generated stuff
                // later..
                if (builderCall.getMessage(1) == null)
                    super.doBuilderCall(genContext, webApp, builderCall, builderInputs);

                // defer the last part..
                genContext.deferBuilderCall("Validation", builderCall);
            }
            else if ("Validation".equals(phase))
            {
                // hide all the new vars/methods etc (we only need the application actions to be visible..)
                if (builderCall.getMessage(1) == null)
                    hideClutter(webApp, builderInputs);
            }
        }
        catch (Exception e)
        {
            // for exceptions - just add a message to the builderCall..
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.toString());
        }
    }

    /**
     * Names built here must match those handed out by getMyInputValue, or the generated objects
     * stay visible. Lookups that find nothing are skipped, so names for features that were never
     * generated (for example paging objects when DoDataPaging is off) cost nothing.
     */
    private void hideClutter(WebApp webApp, BuilderInputs builderInputs)
    {
        hideVar(webApp, getMasterObjectName(builderInputs));
        hideVar(webApp, BEANCURDS_LJO);
        // With Classname "com.acme.Order", Name "orders" and a generated main page, this yields
        // "Orderorders_mainPageNameSequencer".
        hideVar(webApp,
                getShortClassname(builderInputs)
                        + getMainPageName(builderInputs)
                        + "NameSequencer");
        // For Name "orders" these give "pa_ordersBeanRetriever" and "pa_ordersData".
        hideVar(webApp, getPARetrieverName(builderInputs));
        hideVar(webApp, getPADataSourceName(builderInputs));
        hideMethod(webApp, getAssignInstantiatedObjMethodName(builderInputs));
        hideMethod(webApp, getDeleteMethodName(builderInputs));
        hideMethod(webApp, getPAInitRetrieverMethodName(builderInputs));
        hideMethod(webApp, getPAResetMethodName(builderInputs));      
        hideMethod(webApp, getGetCollectionMethodName(builderInputs));        
        hideMethod(webApp, getNullMethodName(builderInputs));
        hideMethod(webApp, getViewFetchSelectedObjectMethodName(builderInputs));
        hideMethod(webApp, getViewFetchSelectedObject2MethodName(builderInputs));
        hideActionList(webApp, getDoViewFromEditALName(builderInputs));
        hideActionList(webApp, getPostApplyCreateMCName(builderInputs));
        hideActionList(webApp, getPostApplyMCName(builderInputs));
        // getPostApplyMethodName and getPreApplyMethodName return the user's configured hook name
        // when one is set, so an action list with that user-supplied name is hidden too. Otherwise
        // the shared null-method name is used.
        hideActionList(webApp, getPostApplyMethodName(builderInputs));
        hideActionList(webApp, getPreApplyCreateMCName(builderInputs));
        hideActionList(webApp, getPreApplyMCName(builderInputs));
        hideActionList(webApp, getPreApplyMethodName(builderInputs));

    }

    /**
     * getVariable returning null means the variable was not generated; hiding is then skipped.
     */
    private void hideVar(WebApp webApp, String name)
    {
        Variable v = webApp.getVariable(name);
        if (v != null)
            v.setHidden(true);
    }

    /**
     * Same null rule as hideVar, applied to methods.
     */
    private void hideMethod(WebApp webApp, String name)
    {
        Method m = webApp.getMethod(name);
        if (m != null)
            m.setHidden(true);
    }

    /**
     * Same null rule as hideVar, applied to action lists.
     */
    private void hideActionList(WebApp webApp, String name)
    {
        ActionList a = webApp.getActionList(name);
        if (a != null)
            a.setHidden(true);
    }

    /**
     * Checks every feature and adds one error message per problem without stopping, so a user sees
     * all missing settings at once. The main page is always checked; view, edit, delete and create
     * are checked only when their Allow input is true.
     */
    private void validateInputs(BuilderCall builderCall, BuilderInputs builderInputs)
    {
        String s = null;

        // Only the exact value "existing" selects an existing page; a missing or any other
        // MainPageSource counts as imported, and then the URL is required.
        if (useCollectionExistingPage(builderInputs))
        {
            s = getCollectionExistingPageName(builderInputs);
            if (s==null || s.equals(""))
            {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                        Messages.getString("BeanMasterDetailBuilder.if_collection_existing_page_is_selected,_collection_existing_page_must_be_specified")); //$NON-NLS-1$
            }
        }
        else
            {
            // using imported page..
            s = getCollectionImportedPage(builderInputs);
            if (s==null || s.equals(""))
            {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                        Messages.getString("BeanMasterDetailBuilder.if_collection_imported_page_is_selected,_collection_imported_page_must_be_specified")); //$NON-NLS-1$
            }

            }

        // if view is enabled it must either point to existing page or be told to generate one -
        // and the field used for a link to view the row must have been specified..
        if (allowView(builderInputs))
        {
            // ViewLinkField defaults to "", so a missing input counts as unspecified and is
            // reported.
            if (getViewLinkField(builderInputs).equals(""))
            {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                        Messages.getString("BeanMasterDetailBuilder.if_view_is_selected,_column_for_link_must_be_specified_121")); //$NON-NLS-1$
            }
            // View, edit and create each follow the same existing-or-imported rule as the main
            // page, keyed on their own PageSource input.
            if (useViewExistingPage(builderInputs))
            {
                s = getViewExistingPageName(builderInputs);
                if (s==null || s.equals(""))
                {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                            Messages.getString("BeanMasterDetailBuilder.if_view_existing_page_is_selected,_view_existing_page_must_be_specified")); //$NON-NLS-1$
                }
            }
            else
            {
                // using imported page..
                s = getViewImportedPage(builderInputs);
                if (s==null || s.equals(""))
                {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                            Messages.getString("BeanMasterDetailBuilder.if_view_imported_page_is_selected,_view_imported_page_must_be_specified")); //$NON-NLS-1$
                }
            }

        }

        // similarly if edit is enabled an edit page must either be specified or imported..
        if (allowEdit(builderInputs))
        {
            if (useEditExistingPage(builderInputs))
            {
                s = getEditExistingPageName(builderInputs);
                if (s==null || s.equals(""))
                {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                            Messages.getString("BeanMasterDetailBuilder.if_edit_existing_page_is_selected,_edit_existing_page_must_be_specified")); //$NON-NLS-1$
                }
            }
            else
            {
                // using imported page..
                s = getEditImportedPage(builderInputs);
                if (s==null || s.equals(""))
                {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                            Messages.getString("BeanMasterDetailBuilder.if_edit_imported_page_is_selected,_edit_imported_page_must_be_specified")); //$NON-NLS-1$
                }
            }

        }

        // The named DeleteMethod is what the generated delete body finally calls with the object
        // found.
        if (allowDelete(builderInputs) && builderInputs.getString("DeleteMethod", "").equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                    Messages.getString("BeanMasterDetailBuilder.if_delete_is_selected,_delete_method_must_be_specified_127")); //$NON-NLS-1$
        }

        // An instantiate method is required because the assign-instantiated-object body calls it
        // to fill the view object.
        if (allowCreate(builderInputs))
        {
            // if create is enabled an instantiate method must be specified..
            if (getInstantiateMethodName(builderInputs).equals(""))
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                        Messages.getString("BeanMasterDetailBuilder.if_create_is_selected,_instantiate_method_must_also_be_specified_130")); //$NON-NLS-1$

            if (useCreateExistingPage(builderInputs))
            {
                s = getCreateExistingPageName(builderInputs);
                if (s==null || s.equals(""))
                {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                            Messages.getString("BeanMasterDetailBuilder.if_create_existing_page_is_selected,_create_existing_page_must_be_specified")); //$NON-NLS-1$
                }
            }
            else
            {
                // using imported page..
                s = getCreateImportedPage(builderInputs);
                if (s==null || s.equals(""))
                {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                            Messages.getString("BeanMasterDetailBuilder.if_create_imported_page_is_selected,_create_imported_page_must_be_specified")); //$NON-NLS-1$
                }
            }

        }

    }

   	/*
     * Override the base class definition.
     * Prints each looked up input value when debug.datapage.beans is set.
     */
    protected Object getInputValue(BuilderInputs builderInputs, String builderInputName)
    {
        // All input values pass through here, prefixed or not, so debug printing covers both the
        // profiled answers and the superclass answers.
        Object val = getMyInputValue( builderInputs, builderInputName);
        // The property defaults to 0, so printing happens only when debug.datapage.beans is set to
        // a positive number.
        if (BSConfig.getPropertyInt("debug.datapage.beans", 0) > 0)
	      	System.out.println( getBuilderName(builderInputs)+":"+builderInputName+"="+val);
        return val;
    }

    /**
     * Returns null for a null or empty name. A name with INPUT_PREFIX is answered from the chain
     * below; any other name goes to the superclass lookup, bypassing this class's debug print only
     * because the caller prints. Answers are mostly strings, with a Boolean for
     * MakeUIFromBeanAttributes and a parsed XML object for every page location.
     */
    private Object getMyInputValue( BuilderInputs builderInputs, String builderInputName)
    {
        String shortName;
        // need to special case for profiled inputs..
        if (builderInputName == null || builderInputName.length() == 0)
            return null;

        // startsWith is case-sensitive, so a prefix differing only in case is passed to the
        // superclass.
        if (builderInputName.startsWith(ProfiledInputs.INPUT_PREFIX))
        {
            // skip past portletbase_beancrud_ prefix and process the rest..
            shortName = builderInputName.substring(ProfiledInputs.INPUT_PREFIX_LENGTH);

            // Enable requires both AllowEdit and AllowEditFromTable to be true; either one false
            // gives Disable.
            if (shortName.equals(ProfiledInputs.COLLECTION_EDIT_LINK_DFM))
            {
                // enable the editlink dfm only if edit is enabled and allowed from the table
                if (allowEdit(builderInputs))
                    return (allowEditFromTable(builderInputs) ? ENABLED : DISABLED);
                else
                    return DISABLED;
            }
            else if (shortName.equals(ProfiledInputs.EDIT_FROM_VIEW_ENABLED))
            {
                // This checks AllowEdit alone; AllowView is not consulted.
                return (allowEdit(builderInputs) ? ENABLED : DISABLED);
            }
            else if (shortName.equals(ProfiledInputs.EDIT_ENABLED))
            {
                // Same rule as EditFromViewEnabled: a plain mirror of AllowEdit.
                return (allowEdit(builderInputs) ? ENABLED : DISABLED);
            }
            else if (shortName.equals(ProfiledInputs.CREATE_ENABLED))
            {
                // Mirrors AllowCreate.
                return (allowCreate(builderInputs) ? ENABLED : DISABLED);
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DELETE_LINK_DFM))
            {
                // Enable requires both AllowDelete and AllowDeleteFromTable to be true.
                if (allowDelete(builderInputs))
                    return (allowDeleteFromTable(builderInputs) ? ENABLED : DISABLED);
                else
                    return DISABLED;
            }
            else if (shortName.equals(ProfiledInputs.DELETE_ENABLED))
            {
                // Mirrors AllowDelete.
                return (allowDelete(builderInputs) ? ENABLED : DISABLED);
            }
            else if (shortName.equals(ProfiledInputs.BACK_FROM_VIEW_LINK_ENABLED))
            {
                // Each navigation control comes as a link/button pair, and for an allowed feature
                // exactly one of the pair is Enable. UseLinksNotButtons defaults to "buttons", so
                // a missing input gives buttons; any value other than "buttons" gives links.
                return (allowView(builderInputs) && ! navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            else if (shortName.equals(ProfiledInputs.BACK_FROM_VIEW_BUTTON_ENABLED))
            {
                // Button half of the pair above: both halves are Disable when AllowView is false.
                return (allowView(builderInputs) && navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            else if (shortName.equals(ProfiledInputs.BACK_FROM_VIEW_BUTTON_PAGE_LOCATION))
            {
                 // we are going back to main page from view..
                // The location names the page the control sits on (here the view page) plus a tag
                // searched by name on it. The tag name defaults to "back".
                return getPageLocation(getViewPageName(builderInputs),builderInputs.getString("BackFromViewTagName","back")); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.BACK_FROM_VIEW_BUTTON_LABEL))
            {
                // Label text defaults to "back" when no label input is set.
                return builderInputs.getString("BackFromViewButtonLabel","back"); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.EDIT_FROM_VIEW_LINK_ENABLED))
            {
                // Edit, back-from-edit, cancel and save-from-edit controls all hinge on AllowEdit
                // plus the links-or-buttons choice.
                return (allowEdit(builderInputs) && ! navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.EDIT_FROM_VIEW_BUTTON_ENABLED))
            {
                return (allowEdit(builderInputs) && navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.EDIT_FROM_VIEW_BUTTON_PAGE_LOCATION))
            {
                // With Name "orders" and a generated view page this gives a location for page
                // "orders_viewPage" searching tag "edit", unless EditFromViewTagName names another
                // tag.
                return getPageLocation(getViewPageName(builderInputs),builderInputs.getString("EditFromViewTagName","edit")); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.EDIT_FROM_VIEW_BUTTON_LABEL))
            {
                return builderInputs.getString("EditFromViewButtonLabel","edit"); //$NON-NLS-1$
            }
            
            else if (shortName.equals(ProfiledInputs.DELETE_FROM_VIEW_LINK_ENABLED))
            {
                // Delete from view needs three inputs: AllowDelete and AllowView true and links
                // selected; the button variant below needs buttons instead.
                return (allowDelete(builderInputs) && allowView(builderInputs) && ! navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.DELETE_FROM_VIEW_BUTTON_ENABLED))
            {
                return (allowDelete(builderInputs) && allowView(builderInputs) && navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.DELETE_FROM_VIEW_BUTTON_PAGE_LOCATION))
            {
                // Located on the view page, with the tag defaulting to "delete".
                return getPageLocation(getViewPageName(builderInputs),builderInputs.getString("DeleteFromViewTagName","delete")); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.DELETE_FROM_VIEW_BUTTON_LABEL))
            {
                return builderInputs.getString("DeleteFromViewButtonLabel","delete"); //$NON-NLS-1$
            }            

            else if (shortName.equals(ProfiledInputs.BACK_FROM_EDIT_LINK_ENABLED))
            {
                // Back from edit follows the same AllowEdit plus links rule as the other edit-page
                // controls.
                return (allowEdit(builderInputs) && ! navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.BACK_FROM_EDIT_BUTTON_ENABLED))
            {
                return (allowEdit(builderInputs) && navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.BACK_FROM_EDIT_BUTTON_PAGE_LOCATION))
            {
                 // we are going back from edit..
                // This tag is read from "BackFromEditBackButtonTagName", not from a name matching
                // the label input.
                return getPageLocation(getEditPageName(builderInputs),builderInputs.getString("BackFromEditBackButtonTagName","back")); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.BACK_FROM_EDIT_BUTTON_LABEL))
            {
                // The label input name "BackFromEditButtonLabel" differs from the tag input name
                // "BackFromEditBackButtonTagName".
                return builderInputs.getString("BackFromEditButtonLabel","back"); //$NON-NLS-1$
            }
            
            else if (shortName.equals(ProfiledInputs.CANCEL_FROM_EDIT_LINK_ENABLED))
            {
                return (allowEdit(builderInputs) && ! navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.CANCEL_FROM_EDIT_BUTTON_ENABLED))
            {
                return (allowEdit(builderInputs) && navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.CANCEL_FROM_EDIT_BUTTON_PAGE_LOCATION))
            {
                 // on edit page cancel is pretty much like back..
                // Located on the edit page. The tag defaults to "cancel".
                return getPageLocation(getEditPageName(builderInputs),builderInputs.getString("CancelEditButtonTagName","cancel")); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.CANCEL_FROM_EDIT_BUTTON_LABEL))
            {
                // Label input "CancelEditButtonLabel", default "cancel".
                return builderInputs.getString("CancelEditButtonLabel","cancel"); //$NON-NLS-1$
            }
            
            else if (shortName.equals(ProfiledInputs.SAVE_FROM_EDIT_LINK_ENABLED))
            {
                // Link variant of save from edit.
                return (allowEdit(builderInputs) && ! navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.SAVE_FROM_EDIT_FORM_NAME))
            {
                // Defaults to an empty form name when EditFormName is not set.
                return builderInputs.getString("EditFormName",""); //$NON-NLS-1$
            }
            
            else if (shortName.equals(ProfiledInputs.SAVE_FROM_EDIT_BUTTON_ENABLED))
            {
                return (allowEdit(builderInputs) && navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.SAVE_FROM_EDIT_BUTTON_PAGE_LOCATION))
            {
                // Located on the edit page, with the tag defaulting to "save".
                return getPageLocation(getEditPageName(builderInputs),builderInputs.getString("SaveFromEditTagName","save")); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.SAVE_FROM_EDIT_BUTTON_LABEL))
            {
                return builderInputs.getString("SaveFromEditButtonLabel","save"); //$NON-NLS-1$
            }
            
            else if (shortName.equals(ProfiledInputs.CREATE_FROM_MAIN_LINK_ENABLED))
            {
                // Create controls on the main page and on the create page follow AllowCreate plus
                // the links-or-buttons choice.
                return (allowCreate(builderInputs) && ! navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.CREATE_FROM_MAIN_BUTTON_ENABLED))
            {
                return (allowCreate(builderInputs) && navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.CREATE_FROM_MAIN_BUTTON_PAGE_LOCATION))
            {
                // The create control sits on the main page, not the create page, with tag default
                // "create".
                return getPageLocation(getMainPageName(builderInputs),builderInputs.getString("CreateFromMainTagName","create")); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.CREATE_FROM_MAIN_BUTTON_LABEL))
            {
                return builderInputs.getString("CreateFromMainButtonLabel","create"); //$NON-NLS-1$
            }

            else if (shortName.equals(ProfiledInputs.BACK_FROM_CREATE_LINK_ENABLED))
            {
                return (allowCreate(builderInputs) && ! navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.BACK_FROM_CREATE_BUTTON_ENABLED))
            {
                return (allowCreate(builderInputs) && navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.BACK_FROM_CREATE_BUTTON_PAGE_LOCATION))
            {
                 // we are going back to main page from create..
                // Back and cancel from create are located on the create page itself.
                return getPageLocation(getCreatePageName(builderInputs),builderInputs.getString("BackFromCreateBackButtonTagName","back")); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.BACK_FROM_CREATE_BUTTON_LABEL))
            {
                // Label input "BackFromCreateButtonLabel", default "back".
                return builderInputs.getString("BackFromCreateButtonLabel","back"); //$NON-NLS-1$
            }

            else if (shortName.equals(ProfiledInputs.CANCEL_FROM_CREATE_LINK_ENABLED))
            {
                return (allowCreate(builderInputs) && ! navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.CANCEL_FROM_CREATE_BUTTON_ENABLED))
            {
                return (allowCreate(builderInputs) && navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.CANCEL_FROM_CREATE_BUTTON_PAGE_LOCATION))
            {
                 // we are going back to main page from create..
                return getPageLocation(getCreatePageName(builderInputs),builderInputs.getString("CancelCreateButtonTagName","cancel")); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.CANCEL_FROM_CREATE_BUTTON_LABEL))
            {
                // The label input is "CancelCreateButtonLabel", while the enable switches are
                // named CancelFromCreate.
                return builderInputs.getString("CancelCreateButtonLabel","cancel"); //$NON-NLS-1$
            }

            else if (shortName.equals(ProfiledInputs.SAVE_FROM_CREATE_LINK_ENABLED))
            {
                return (allowCreate(builderInputs) && ! navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.SAVE_FROM_CREATE_FORM_NAME))
            {
                // Defaults to an empty form name when CreateFormName is not set.
                return builderInputs.getString("CreateFormName",""); //$NON-NLS-1$
            }
            
            else if (shortName.equals(ProfiledInputs.SAVE_FROM_CREATE_BUTTON_ENABLED))
            {
                return (allowCreate(builderInputs) && navControlsButtons(builderInputs))? ENABLED : DISABLED;
            }
            
            else if (shortName.equals(ProfiledInputs.SAVE_FROM_CREATE_BUTTON_PAGE_LOCATION))
            {
                // The tag input here is "SaveOnCreateTagName", default "save".
                return getPageLocation(getCreatePageName(builderInputs),builderInputs.getString("SaveOnCreateTagName","save")); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.CLEAR_CREATE_PAGE_ERRORS_METHOD_NAME))
            {
                // With Name "orders" and a generated create page this gives
                // "clear_orders_createPage_Errors"; with an existing create page its name is used
                // instead.
                return StringUtil.strcat("clear_",getCreatePageName(builderInputs),"_Errors"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (shortName.equals(ProfiledInputs.CLEAR_EDIT_PAGE_ERRORS_METHOD_NAME))
            {
                // Same pattern on the edit page: "clear_orders_editPage_Errors" for Name "orders".
                return StringUtil.strcat("clear_",getEditPageName(builderInputs),"_Errors");  //$NON-NLS-1$//$NON-NLS-2$
            }
            
            else if (shortName.equals(ProfiledInputs.SAVE_FROM_CREATE_BUTTON_LABEL))
            {
                return builderInputs.getString("SaveFromCreateButtonLabel","save"); //$NON-NLS-1$
            }
            
            
            else if (shortName.equals(ProfiledInputs.COLLECTION_IMPORTED_PAGE_URL))
            {
                // The four URL answers return the raw inputs, "" when unset; validateInputs
                // reports the empty case when the imported source applies.
                return getCollectionImportedPage(builderInputs);
            }  
            else if (shortName.equals(ProfiledInputs.VIEW_IMPORTED_PAGE_URL))
            {
                return getViewImportedPage(builderInputs);
            }            
            else if (shortName.equals(ProfiledInputs.EDIT_IMPORTED_PAGE_URL))
            {
                return getEditImportedPage(builderInputs);
            }                
            else if (shortName.equals(ProfiledInputs.CREATE_IMPORTED_PAGE_URL))
            {
                return getCreateImportedPage(builderInputs);
            }                

            else if (shortName.equals(ProfiledInputs.COLLECTION_PAGE_DISPLAY_LOCATION))
            {
                // Defaults to the location name "data" for the main page, while view, edit and
                // create default to "data2".
                return builderInputs.getString("CollectionDisplayLocation","data"); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DATA_PAGE_DATASOURCE))
             {
                 // ProfiledInput value lookup for the CollectionDataSource
                 // want to retrieve collection data from the BeanDataRetriever if paging, or from
                 // user output otherwise
                 if (doPaging(builderInputs))
                 {
                     // A missing DoDataPaging input counts as no paging here, as in doPaging. With
                     // paging this gives "pa_<Name>Data". Otherwise the user's own collection
                     // reference is returned.
                     return getPADataSourceName(builderInputs);
                 }
                 else
                     return getCollectionDataSource(builderInputs);
             }

            else if (shortName.equals(ProfiledInputs.COLLECTION_PA_NAME))
            {
                // "pa_" plus Name, e.g. "pa_orders".
                return getPAName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_PA_RESET_METHOD_NAME))
            {
                return getPAResetMethodName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_PA_RESET_METHOD_BODY))
            {
                // The body depends on DoDataPaging: with paging off it is only a return.
                return getPAResetMethodBody(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_PAGING))
            {
                // Answered from the DoDataPaging input, default false.
                return doPaging(builderInputs) ? ENABLED : DISABLED;
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_PAGING_BUTTONS_TAG))
            {
                // Same input as getPagingButtonsTagname, default "".
                return builderInputs.getString("PagingButtonsTag",""); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (shortName.equals(ProfiledInputs.PAGING_BUTTONS_PAGE_LOCATION))
            {
                // Paging buttons sit on the main page at the configured tag; an empty tag input
                // gives an empty NameSearch.
                return getPageLocation(getMainPageName(builderInputs), getPagingButtonsTagname(builderInputs));
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_PAGE_PAGE_SIZE))
            {
                // Returned as a String, default "5", not parsed to a number here.
                return rowsPerPage(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.VIEW_ENABLED))
            {
                return allowView(builderInputs) ? ENABLED : DISABLED;
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_VIEW_LINK_COLNAME))
            {
                // Returns "" when ViewLinkField is not set.
                return getViewLinkField(builderInputs);
            }
           else if (shortName.equals(ProfiledInputs.VIEW_OBJ_ACCESSOR_METHODNAME))
            {
                // The fetchMethod input, used by the generated fetch body only when master and
                // detail classes differ.
                return getViewObjAccessorMethodname(builderInputs);
            }
           else if (shortName.equals(ProfiledInputs.MAKE_UI_FROM_BEAN_ATTRIBUTES))
            {
                // make the ui from bean attributes if told to..
                String makeUI = builderInputs.getString("MakeUIFromAttributes","") ; //$NON-NLS-1$
                // Boolean.valueOf ignores case, so only a text equal to "true" in any case gives
                // TRUE; an empty or other value gives FALSE.
                return Boolean.valueOf(makeUI);
            }
            else if (shortName.equals(ProfiledInputs.VIEW_OBJ_CLASSNAME))
            {
                 // if the detail class name has been set, use it as the class for the DCM - otherwise
                 // use the master class itself..
                 // there is a parameter "DetailDiffers" but we don't use it here since whenever a detail is
                 // specified the DCM must refer to it no matter what..
                 String classname = getDetailClassname(builderInputs);

                 // Example: DetailClassName "com.acme.OrderDetail" is returned as is; an empty one
                 // falls back to Classname, e.g. "com.acme.Order".
                 if (classname == null || classname.equals(""))  //$NON-NLS-1$
                     return getFullClassname(builderInputs);
                 else
                     return classname;
            }            
            else if (shortName.equals(ProfiledInputs.MASTER_OBJ_CLASSNAME))
            {
                 // Always the full Classname input, "" when unset.
                 return getFullClassname(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.VIEW_ACCESSORS_ENABLED))
            {
                 // note - we use the DetailDiffers builder input to indicate whether we need to retrieve a different object
                 // to display in view/edit/create pages.. not the DetailClass string..
                 return builderInputs.getBoolean("DetailDiffers",false) ? ENABLED : DISABLED; //$NON-NLS-1$
            }


            else if (shortName.equals(ProfiledInputs.ENABLE_SUPERMODEL_MAIN))
            {
                // Fixed answer: no input can turn this on.
                return DISABLED;
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_ID_DFM_FIELDNAME))
            {
                // With Name "orders", Classname "com.acme.Order" and a generated main page:
                // "[orders_mainPage]orders/Order/Order___ID". The main page's data page name is
                // Name itself, from getDPName.
                return "["+ getMainPageName(builderInputs)+ "]"+getDPName(builderInputs)+ "/"  //$NON-NLS-1$
                  + getShortClassname(builderInputs)
                  + "/" + getShortClassname(builderInputs) + "___ID"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (shortName.equals(ProfiledInputs.DCM_CONTAINER_FIELD))
            {
                // Same path as the id field without the trailing id part:
                // "[orders_mainPage]orders/Order".
                return "["+ getMainPageName(builderInputs)+ "]"+getDPName(builderInputs)+ "/"  //$NON-NLS-1$
                  + getShortClassname(builderInputs);
            }            
            else if (shortName.equals(ProfiledInputs.VIEW_ID_DFM_FIELDNAME))
            {
                // Unlike the main-page form, this uses the detail short class when DetailDiffers
                // is true.
                return getViewIdDFMFieldname(builderInputs);
            }    
            else if (shortName.equals(ProfiledInputs.EDIT_ID_DFM_FIELDNAME))
            {
                 return getEditIdDFMFieldname(builderInputs);
            }             
            else if (shortName.equals(ProfiledInputs.CREATE_ID_DFM_FIELDNAME))
            {
                 return getCreateIdDFMFieldname(builderInputs);
            }             
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_VIEW_PAGE_LOCATION))
            {
                // we are going from main page to view in response to click on link to item...
                // Tag form is short class, two underscores, link field: "Order__Name" for
                // ViewLinkField "Name". COLLECTION_DO_VIEW_TAG_NAME uses a dot instead, so the two
                // forms are not interchangeable.
                return getPageLocation(getMainPageName(builderInputs), getShortClassname(builderInputs)+"__"+getViewLinkField(builderInputs));  //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_EDIT_PAGE_LOCATION))
            {
                // we are going from main page to edit..
                // Fixed tag "Edit", not configurable by any input.
                return getPageLocation(getMainPageName(builderInputs),"Edit"); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_DELETE_PAGE_LOCATION))
            {
                // delete control on the main page..
                // Fixed tag "Delete", not configurable by any input.
                return getPageLocation(getMainPageName(builderInputs),"Delete"); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_LINK_OBJ_ID))
            {
                // For Classname "com.acme.Order" this yields
                // ${Java/webAppAccess.getVariables().getObject("OrderLoopVar").hashCode()}. The
                // row's hashCode becomes its id, which the generated fetch and delete bodies
                // compare against the objId argument.
                return StringUtil.strcat("${Java/webAppAccess.getVariables().getObject(\"", //$NON-NLS-1$
                                         getLoopVarName(builderInputs),
                                         "\").hashCode()}"); //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_MAIN_PAGE_NAME))
            {
                // The page-name answers follow the existing-page choice: the user's page name, or
                // Name plus a fixed suffix.
                return getMainPageName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_VIEW_PAGE_NAME))
            {
                return getViewPageName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_EDIT_PAGE_NAME))
            {
                return getEditPageName(builderInputs);
            }
             else if (shortName.equals(ProfiledInputs.COLLECTION_CREATE_PAGE_NAME))
             {
                 return getCreatePageName(builderInputs);
             }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_VIEW_AL_NAME))
            {
                // Action-list names are Name plus a fixed suffix, e.g. "orders_doView";
                // hideClutter and the generated bodies rely on these exact spellings.
                return getBuilderName(builderInputs)+"_doView"; //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_VIEW_FROM_EDIT_PAGE_NAME))
            {
                // "orders_doViewPage" for Name "orders"; hideClutter hides this action list.
                return getDoViewFromEditALName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_SAVE_AL_NAME))
            {
                return getBuilderName(builderInputs)+"_doSave";  //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_EDIT_AL_NAME))
            {
                // The edit-from-link name is answered for the DoEdit request; the button variant
                // has its own name.
                return getEditFromLinkALName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_CREATE_AL_NAME))
            {
                return getBuilderName(builderInputs)+"_doCreate";   //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_SAVE_FOR_CREATE_AL_NAME))
            {
                return getBuilderName(builderInputs)+"_doSaveForCreate";  //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_EDIT_FROM_BUTTON_AL_NAME))
            {
                return getEditFromButtonALName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_CREATE_FROM_BUTTON_AL_NAME))
            {
                return getCreateFromButtonALName(builderInputs);
            }            
            else if (shortName.equals(ProfiledInputs.NULL_METHOD_NAME))
            {
                // The shared do-nothing method name "orders_nullMethod" stands in wherever an
                // optional hook is left empty.
                return getNullMethodName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.PRE_APPLY_MC_NAME))
            {
                // These MC names are fixed per builder Name, unlike the pre/post apply method
                // names, which come from user inputs.
                return getPreApplyMCName(builderInputs);
            } 
            else if (shortName.equals(ProfiledInputs.POST_APPLY_MC_NAME))
            {
                return getPostApplyMCName(builderInputs);
            } 
            else if (shortName.equals(ProfiledInputs.APPLY_UPDATES_METHOD_NAME))
            {
                // "orders_editPage_SaveData" depends on Name only, while the create counterpart
                // uses the create page name.
                return getApplyUpdatesMethodName(builderInputs);
            } 
            else if (shortName.equals(ProfiledInputs.DO_SAVE_METHOD_BODY))
            {
                // The full Java body of the save-from-edit method, built by getSaveMethodBody.
                return getSaveMethodBody(builderInputs);
            } 
            else if (shortName.equals(ProfiledInputs.DO_SAVE_FOR_CREATE_METHOD_BODY))
            {
                return getSaveFromCreateMethodBody(builderInputs);
            } 
            else if (shortName.equals(ProfiledInputs.BEAN_VALIDATION))
            {
            	// Defaults to "None" when BeanValidation is not set.
            	return builderInputs.getString("BeanValidation","None"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (shortName.equals(ProfiledInputs.CREATE_BEAN_VALIDATION))
            {
            	// Create-page validation default is also "None".
            	return builderInputs.getString("CreateBeanValidation","None"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (shortName.equals(ProfiledInputs.PRE_APPLY_CREATE_MC_NAME))
            {
                return getPreApplyCreateMCName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.POST_APPLY_CREATE_MC_NAME))
            {
                return getPostApplyCreateMCName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.APPLY_UPDATES_CREATE_METHOD_NAME))
            {
                // Same string as getApplyUpdatesCreateMethodName: the create page name plus
                // "_SaveData", e.g. "orders_createPage_SaveData".
                return getCreatePageName(builderInputs)+"_SaveData"; //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DO_VIEW_TAG_NAME))
            {
                // A dot separates class and field, e.g. "Order.Name", while the view page location
                // uses a double underscore.
                return getShortClassname(builderInputs)+"."+getViewLinkField(builderInputs); //$NON-NLS-1$
            } 
           
            else if (shortName.equals(ProfiledInputs.VIEW_GET_COLLECTION_METHOD_NAME))
            {
                return getGetCollectionMethodName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.VIEW_GET_COLLECTION_METHOD_BODY))
            {
                // Building this body reads _webApp, so it needs a prior doBuilderCall.
                return getGetCollectionMethodBody(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.VIEW_DOVIEW_AL_FETCH_ACTION))
            {
                 // For Name "orders": orders_fetchSelectedObject(${Arguments/objId},
                 // orders_viewObject,orders_masterObject), the action that runs the fetch with the
                 // clicked row's id.
                 return getViewFetchSelectedObjectMethodName(builderInputs)+
                        "(${Arguments/objId}, "+ //$NON-NLS-1$
                        getViewObjectName(builderInputs)+","+             //$NON-NLS-1$
                        getMasterObjectName(builderInputs)+")";   //$NON-NLS-1$
            }
            else if (shortName.equals(ProfiledInputs.VIEW_FETCH_SELECTED_OBJECT_METHOD_BODY))
            {
                // That generated method only forwards to the second fetch method through
                // webAppAccess.callMethod.
                return getViewFetchSelectedObjectMethodBody(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.VIEW_FETCH_SELECTED_OBJECT_METHOD_NAME))
            {
                return getViewFetchSelectedObjectMethodName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.VIEW_FETCH_SELECTED_OBJECT2_METHOD_BODY))
            {
                return getViewFetchSelectedObject2MethodBody(builderInputs);
            }  
            else if (shortName.equals(ProfiledInputs.VIEW_FETCH_SELECTED_OBJECT2_METHOD_NAME))
            {
                return getViewFetchSelectedObject2MethodName(builderInputs);
            }
           else if (shortName.equals(ProfiledInputs.VIEW_OBJECT_LJO_NAME))
            {
                // Variable names "orders_viewObject" and "orders_masterObject"; the generated
                // bodies read them back at runtime by these exact strings.
                return getViewObjectName(builderInputs);
            }    
          else if (shortName.equals(ProfiledInputs.MASTER_OBJECT_LJO_NAME))
            {
                return getMasterObjectName(builderInputs);
            }      
            
            else if (shortName.equals(ProfiledInputs.GET_CURRENT_OBJECT))
            {
                // Wraps the plain Java expression from getCurrentObject into a ${Java/...}
                // reference to the current view object.
                return "${Java/"+getCurrentObject(builderInputs)+"}"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_INIT_RETRIEVER_METHOD_NAME))
            {
                return getPAInitRetrieverMethodName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_INIT_RETRIEVER_METHOD_BODY))
            {
                // The generated body returns the BeanCollectionDataRetriever for the collection
                // reference.
                return getPARetrieverMethodBody(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_PA_RETRIEVER_LJO_NAME))
            {
                return getPARetrieverName(builderInputs);
            }


           else if (shortName.equals(ProfiledInputs.DELETE_FROM_VIEW_ARG))
            {
                // The delete-from-view argument is the current view object's hashCode; the
                // generated delete body compares the parsed objId with viewObj.hashCode() to
                // delete that object directly.
                return "${Java/"+getCurrentObject(builderInputs)+".hashCode()}"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (shortName.equals(ProfiledInputs.DELETE_METHOD_NAME))
            {
                return getDeleteMethodName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.DELETE_METHOD_BODY))
            {
                // The one-argument overload fills in the user's DeleteMethod and the main page
                // name.
                return getDeleteMethodBody(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.DELETE_ACTIONLIST_NAME))
            {
                 return getDeleteActionListName(builderInputs);
            }       
            else if (shortName.equals(ProfiledInputs.DELETE_ACTION))
            {
                 // "orders_delete(${Arguments/objId})" runs the generated delete method with the
                 // row id.
                 return getDeleteMethodName(builderInputs)+"(${Arguments/objId})"; //$NON-NLS-1$
            } 
            
            else if (shortName.equals(ProfiledInputs.ACTION_AFTER_DELETE))
            {
                // ActionAfterDelete, or the main page name when the input is empty.
                return getActionAfterDelete(builderInputs);
            }  

            else if (shortName.equals(ProfiledInputs.CONFIRM_DELETE))
            {
                // Table confirmation needs AllowDelete, AllowDeleteFromTable and DoDeleteConfirm
                // all true.
                if (allowDelete(builderInputs) && allowDeleteFromTable(builderInputs))
                    return confirmDelete(builderInputs) ? ENABLED : DISABLED;
                else
                    return DISABLED;
            }            
            else if (shortName.equals(ProfiledInputs.CONFIRM_DELETE_FROM_VIEW))
            {
                // View confirmation swaps AllowDeleteFromTable for AllowView; DoDeleteConfirm is
                // shared by both.
                if (allowDelete(builderInputs) && allowView(builderInputs))
                    return confirmDelete(builderInputs) ? ENABLED : DISABLED;
                else
                    return DISABLED;
            }       
            
            else if (shortName.equals(ProfiledInputs.APPLY_UPDATES_METHOD_BODY))
            {
                // The generated apply body only reads the view object and returns.
                return getApplyUpdatesMethodBody(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.PRE_APPLY_METHOD_NAME))
            {
                return getPreApplyMethodName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.POST_APPLY_METHOD_NAME))
            {
                return getPostApplyMethodName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.PRE_APPLY_METHOD_NAME_CREATE))
            {
                // Empty create-side pre hooks fall back to the null method name, so the model
                // always has a method name to call.
                String name = builderInputs.getString("preApplyMethodNameCreate",""); //$NON-NLS-1$ //$NON-NLS-2$

                if (name == null || name.equals("")) //$NON-NLS-1$
                    name = getNullMethodName(builderInputs);

                return name;
            }
            else if (shortName.equals(ProfiledInputs.ASSIGN_INSTANTIATE_METHOD_NAME))
            {
                return getAssignInstantiatedObjMethodName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.ASSIGN_INSTANTIATE_METHOD_BODY))
            {
                return getAssignInstantiatedObjMethodBody(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.POST_APPLY_METHOD_NAME_CREATE))
            {
                // Same fallback for the create-side post hook.
                String name = builderInputs.getString("postApplyMethodNameCreate",""); //$NON-NLS-1$ //$NON-NLS-2$

                if (name == null || name.equals("")) //$NON-NLS-1$
                    name = getNullMethodName(builderInputs);

                return name;

            }

            else if (shortName.equals(ProfiledInputs.DO_SAVE_ERROR_ACTION))
            {
                // An empty SaveErrorAction is answered with the null method name rather than "".
                String name = builderInputs.getString("SaveErrorAction",""); //$NON-NLS-1$ //$NON-NLS-2$

                if (name == null || name.equals("")) //$NON-NLS-1$
                    name = getNullMethodName(builderInputs);

                return name;

            }
            else if (shortName.equals(ProfiledInputs.SAVE_ERROR_HANDLER_ENABLED))
            {
                // The same SaveErrorAction input drives the switch: Enable when it is non-empty,
                // Disable when it is empty.
                String name = builderInputs.getString("SaveErrorAction",""); //$NON-NLS-1$ //$NON-NLS-2$

                if (name == null || name.equals("")) //$NON-NLS-1$
                    name = DISABLED;
                else
                    name = ENABLED;

                return name;

            }

            else if (shortName.equals(ProfiledInputs.DO_SAVE_FOR_CREATE_ERROR_ACTION))
            {
                // Create-side error action, with the same null-method fallback.
                String name = builderInputs.getString("SaveForCreateErrorAction",""); //$NON-NLS-1$ //$NON-NLS-2$

                if (name == null || name.equals("")) //$NON-NLS-1$
                    name = getNullMethodName(builderInputs);

                return name;

            }

            else if (shortName.equals(ProfiledInputs.CREATE_ERROR_HANDLER_ENABLED))
            {
                // Enable only when SaveForCreateErrorAction is non-empty.
                String name = builderInputs.getString("SaveForCreateErrorAction",""); //$NON-NLS-1$ //$NON-NLS-2$

                if (name == null || name.equals("")) //$NON-NLS-1$
                    name = DISABLED;
                else
                    name = ENABLED;

                return name;

            }

            else if (shortName.equals(ProfiledInputs.COLLECTION_PAGING_BUTTONS_NAME))
            {
                // "paButtons_" plus Name, e.g. "paButtons_orders".
                return getPAButtonsName(builderInputs);
            }
            // these switch the page import builders on only when an imported page is used..
            else if (shortName.equals(ProfiledInputs.DISABLE_MAIN_IMPORTED_PAGE))
            {
                // Despite the Disable in the request names, Enable here means the import of that
                // page is switched on: the main import is on unless MainPageSource is "existing".
                return useCollectionExistingPage(builderInputs) ? DISABLED : ENABLED;
            }
            else if (shortName.equals(ProfiledInputs.DISABLE_VIEW_IMPORTED_PAGE))
            {
                // The view, edit and create imports also need their feature allowed, so a
                // disallowed page is never imported.
                return (allowView(builderInputs) && ! useViewExistingPage(builderInputs))? ENABLED : DISABLED;
            }
            else if (shortName.equals(ProfiledInputs.DISABLE_EDIT_IMPORTED_PAGE))
            {
                return (allowEdit(builderInputs) && ! useEditExistingPage(builderInputs))? ENABLED : DISABLED;
            }
            else if (shortName.equals(ProfiledInputs.DISABLE_CREATE_IMPORTED_PAGE))
            {
                return (allowCreate(builderInputs) && ! useCreateExistingPage(builderInputs))? ENABLED : DISABLED;
            }
            else if (shortName.equals(ProfiledInputs.COLLECTION_DATA_PAGE_NAME))
            {
                // Data page names are Name for the main page and Name plus View, Edit or Create,
                // e.g. "ordersEdit".
                return getDPName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.VIEW_DATA_PAGE_NAME))
            {
                return getViewDPName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.EDIT_DATA_PAGE_NAME))
            {
                return getEditDPName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.CREATE_DATA_PAGE_NAME))
            {
                return getCreateDPName(builderInputs);
            }
            else if (shortName.equals(ProfiledInputs.VIEW_PAGE_DISPLAY_LOCATION))
            {
                // Defaults to the location name "data2".
                return builderInputs.getString("ViewDisplayLocation","data2"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (shortName.equals(ProfiledInputs.EDIT_PAGE_DISPLAY_LOCATION))
            {
                return builderInputs.getString("EditDisplayLocation","data2"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (shortName.equals(ProfiledInputs.CREATE_PAGE_DISPLAY_LOCATION))
            {
                return builderInputs.getString("CreateDisplayLocation","data2"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            else
            {
                // Any prefixed suffix without a branch ends here; doBuilderCall turns the
                // exception into an error message.
                throw new ModelGenerateException("Error in model:profiled builder input unexpected:"+shortName); //$NON-NLS-1$
            }
        }
        else
            return super.getInputValue( builderInputs, builderInputName);
    }

    private String getViewObjAccessorMethodname(BuilderInputs builderInputs)
    {
    	// Returns "" when fetchMethod is not set.
    	return builderInputs.getString("fetchMethod","");  //$NON-NLS-1$//$NON-NLS-2$
    }
    private String getEditFromButtonALName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_doEditFromButton"; //$NON-NLS-1$
    }

    private String getEditFromLinkALName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_doEditFromLink"; //$NON-NLS-1$
    }

    private String getCreateFromButtonALName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_doCreateFromButton"; //$NON-NLS-1$
    }

    private String getDoViewFromEditALName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+ "_doViewPage"; //$NON-NLS-1$
    }

    /**
     * A plain Java expression without the ${Java/...} wrapper; callers add the wrapper and, for
     * delete, a hashCode() call.
     */
    private String getCurrentObject(BuilderInputs builderInputs)
    {
        return "webAppAccess.getVariables().getObject(" +  //$NON-NLS-1$
                "\"" +getViewObjectName(builderInputs)+"\")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The user's preApplyMethodName, or "orders_nullMethod" for Name "orders" when it is empty.
     */
    private String getPreApplyMethodName(BuilderInputs builderInputs)
    {
        String name = builderInputs.getString("preApplyMethodName",""); //$NON-NLS-1$ //$NON-NLS-2$
        if (name == null || name.equals(""))  //$NON-NLS-1$
            name = getNullMethodName(builderInputs);
        return name;
    }

    private String getPreApplyMCName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_preApplyMC"; //$NON-NLS-1$
    }

    private String getPostApplyMCName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_postApplyMC"; //$NON-NLS-1$
    }

    /**
     * Fixed per Name, whether the edit page is existing or generated.
     */
    private String getApplyUpdatesMethodName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_editPage_SaveData"; //$NON-NLS-1$
    }

    private String getPostApplyMethodName(BuilderInputs builderInputs)
    {
        String name = builderInputs.getString("postApplyMethodName",""); //$NON-NLS-1$ //$NON-NLS-2$
        if (name == null || name.equals(""))  //$NON-NLS-1$
            name = getNullMethodName(builderInputs);
        return name;
    }

    private String getPreApplyCreateMCName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_preApplyCreateMC"; //$NON-NLS-1$
    }

    private String getPostApplyCreateMCName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_postApplyCreateMC"; //$NON-NLS-1$
    }

    /**
     * Uses the create page name, so an existing create page "MyCreate" gives "MyCreate_SaveData".
     */
    private String getApplyUpdatesCreateMethodName(BuilderInputs builderInputs)
    {
        return getCreatePageName(builderInputs)+"_SaveData"; //$NON-NLS-1$
    }

    /**
     * Name plus "_nullMethod"; hideClutter hides it, and the hook and error-action answers fall
     * back to it.
     */
    private String getNullMethodName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_nullMethod"; //$NON-NLS-1$
    }

    private String getDeleteActionListName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_deleteActionList"; //$NON-NLS-1$
    }

    private String getDeleteMethodName(BuilderInputs builderInputs)
    {
        // Name plus "_delete": the generated delete method, distinct from the user's DeleteMethod
        // that it calls.
        return getBuilderName(builderInputs) + "_delete"; //$NON-NLS-1$
    }

    private String getPARetrieverName(BuilderInputs builderInputs)
    {
        // Depends on Name through getPAName: "pa_ordersBeanRetriever".
        return getPAName(builderInputs)+"BeanRetriever"; //$NON-NLS-1$
    }

    private String getViewLinkField(BuilderInputs builderInputs)
    {
        return builderInputs.getString("ViewLinkField","");   //$NON-NLS-1$//$NON-NLS-2$
    }

    private String getPagingButtonsTagname(BuilderInputs builderInputs)
    {
        return builderInputs.getString("PagingButtonsTag",""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Exact match on "existing"; every other value, including the "" default, means an imported
     * page.
     */
    private boolean useCollectionExistingPage(BuilderInputs builderInputs)
    {
        String choice = builderInputs.getString("MainPageSource","");  //$NON-NLS-1$//$NON-NLS-2$
        return (choice.equals("existing")); //$NON-NLS-1$

    }

    private String getCollectionExistingPageName(BuilderInputs builderInputs)
    {
        return builderInputs.getString("CollectionExistingPagename","");   //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Feature switches default to false, so a missing input turns the feature off.
     */
    private boolean allowView(BuilderInputs builderInputs)
    {
        return builderInputs.getBoolean("AllowView",false); //$NON-NLS-1$
    }

    private boolean useViewExistingPage(BuilderInputs builderInputs)
    {
        String choice = builderInputs.getString("ViewPageSource","");   //$NON-NLS-1$//$NON-NLS-2$
        return (choice.equals("existing")); //$NON-NLS-1$
    }

    private String getViewExistingPageName(BuilderInputs builderInputs)
    {
        return builderInputs.getString("ViewExistingPagename","");   //$NON-NLS-1$//$NON-NLS-2$
    }


    private boolean useEditExistingPage(BuilderInputs builderInputs)
    {
        String choice = builderInputs.getString("EditPageSource","");  //$NON-NLS-1$//$NON-NLS-2$
        return (choice.equals("existing")); //$NON-NLS-1$
    }

    private boolean confirmDelete(BuilderInputs builderInputs)
    {
        return builderInputs.getBoolean("DoDeleteConfirm",false); //$NON-NLS-1$
    }

    private String getAssignInstantiatedObjMethodName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_assignInstantiatedObj"; //$NON-NLS-1$
    }

    private String getInstantiateMethodName(BuilderInputs builderInputs)
    {
        return builderInputs.getString("instantiateMethodName","");  //$NON-NLS-1$//$NON-NLS-2$
    }

    private boolean useCreateExistingPage(BuilderInputs builderInputs)
    {
        String choice = builderInputs.getString("CreatePageSource",""); //$NON-NLS-1$ //$NON-NLS-2$
        return (choice.equals("existing")); //$NON-NLS-1$
    }

    private String getEditExistingPageName(BuilderInputs builderInputs)
    {
        return builderInputs.getString("EditExistingPagename",""); //$NON-NLS-1$ //$NON-NLS-2$
    }

   private String getCollectionImportedPage(BuilderInputs builderInputs)
    {
        return builderInputs.getString("CollectionImportedPageURL",""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String getViewImportedPage(BuilderInputs builderInputs)
    {
        return builderInputs.getString("ViewImportedPageURL",""); //$NON-NLS-1$ //$NON-NLS-2$
    }
    private String getEditImportedPage(BuilderInputs builderInputs)
    {
        return builderInputs.getString("EditImportedPageURL",""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String getCreateImportedPage(BuilderInputs builderInputs)
    {
        return builderInputs.getString("CreatePageImportedPageURL",""); //$NON-NLS-1$ //$NON-NLS-2$
    }


    private String getCreateExistingPageName(BuilderInputs builderInputs)
    {
        return builderInputs.getString("CreateExistingPagename",""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The main page name feeds many derived values: page locations, DFM field paths, the sequencer
     * variable and the default action after delete or create.
     */
    private String getMainPageName(BuilderInputs builderInputs)
    {
        if (useCollectionExistingPage(builderInputs))
            return getCollectionExistingPageName(builderInputs);
        else
            return getBuilderName(builderInputs)+"_mainPage"; //$NON-NLS-1$
    }

    private String getViewPageName(BuilderInputs builderInputs)
    {
        if (useViewExistingPage(builderInputs))
            return getViewExistingPageName(builderInputs);
        else
            return getBuilderName(builderInputs)+"_viewPage"; //$NON-NLS-1$
    }

    private String getEditPageName(BuilderInputs builderInputs)
    {
        if (useEditExistingPage(builderInputs))
            return getEditExistingPageName(builderInputs);
        else
            return getBuilderName(builderInputs)+"_editPage"; //$NON-NLS-1$
    }

    private String getCreatePageName(BuilderInputs builderInputs)
    {
        if (useCreateExistingPage(builderInputs))
            return getCreateExistingPageName(builderInputs);
        else
            return getBuilderName(builderInputs)+"_createPage"; //$NON-NLS-1$
    }

    private String getViewObjectName(BuilderInputs builderInputs)
    {
         return getBuilderName(builderInputs)+"_viewObject"; //$NON-NLS-1$
    }

    private String getMasterObjectName(BuilderInputs builderInputs)
    {
         return getBuilderName(builderInputs)+"_masterObject"; //$NON-NLS-1$
    }

    private String getViewFetchSelectedObjectMethodName(BuilderInputs builderInputs)
    {
         return getBuilderName(builderInputs)+"_fetchSelectedObject"; //$NON-NLS-1$
    }

    private String getViewFetchSelectedObject2MethodName(BuilderInputs builderInputs)
    {
         return getBuilderName(builderInputs)+"_fetchSelectedObject2"; //$NON-NLS-1$
    }

    private String getLoopVarName(BuilderInputs builderInputs)
    {
        return getShortClassname(builderInputs)+"LoopVar";  //$NON-NLS-1$
    }

    /**
     * Name defaults to "", which would leave derived names as bare suffixes such as "_mainPage".
     */
    private String getBuilderName(BuilderInputs builderInputs)
    {
        return builderInputs.getString("Name",""); //$NON-NLS-1$ //$NON-NLS-2$
    }


    private String getDPName(BuilderInputs builderInputs)
    {
          return getBuilderName(builderInputs);
    }

      private String getViewDPName(BuilderInputs builderInputs)
    {
          return getBuilderName(builderInputs)+"View";  //$NON-NLS-1$
    }

      private String getEditDPName(BuilderInputs builderInputs)
    {
          return getBuilderName(builderInputs)+"Edit";   //$NON-NLS-1$
    }


      private String getCreateDPName(BuilderInputs builderInputs)
    {
          return getBuilderName(builderInputs)+"Create";   //$NON-NLS-1$
    }


    /**
     * The default "buttons" means controls render as buttons unless another value is given.
     */
    private boolean navControlsButtons(BuilderInputs builderInputs)
    {
        String s = builderInputs.getString("UseLinksNotButtons","buttons");  //$NON-NLS-1$//$NON-NLS-2$
        return s.equals("buttons");  //$NON-NLS-1$
    }


    /**
     * Page and tag are concatenated into the XML text as is, so a value containing < or & can make
     * parsing fail. That failure is rethrown as ModelGenerateException naming page and tag.
     */
    private Object getPageLocation(String page, String tag)
    {
        String s = "<SimplePageLocation><Page>"+page+"</Page><NameSearch>"+tag+"</NameSearch></SimplePageLocation>";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$

        try
        {
             return XmlUtil.parseXml(s);
        }
        catch (Exception e)
        {
            throw new ModelGenerateException("error building up PageLocation expression for page:" + page + " and tag:"+tag);   //$NON-NLS-1$//$NON-NLS-2$
        }
     }

    /**
     * Example with DetailDiffers false, Name "orders", Classname "com.acme.Order" and a generated
     * view page: "[orders_viewPage]ordersView/Order/Order___ID".
     */
    private String getViewIdDFMFieldname(BuilderInputs builderInputs)
    {
    	// DetailDiffers, not whether DetailClassName is filled, decides which short class name
    	// appears in the path.
    	String classname = detailDiffers(builderInputs) ? getShortDetailClassname(builderInputs)
																		: getShortClassname(builderInputs);
        return getIdDFMFieldStr(getViewPageName(builderInputs),
                             getViewDPName(builderInputs),
                             classname);
    }

       private String getEditIdDFMFieldname(BuilderInputs builderInputs)
    {
    	String classname = detailDiffers(builderInputs) ? getShortDetailClassname(builderInputs)
																		: getShortClassname(builderInputs);
        return getIdDFMFieldStr(getEditPageName(builderInputs),
                             getEditDPName(builderInputs),
                             classname);
    }

    private boolean detailDiffers(BuilderInputs builderInputs)
    {
    	// Defaults to false, which makes the view, edit and create paths use the master class.
    	return builderInputs.getBoolean("DetailDiffers",false);

    }
     private String getCreateIdDFMFieldname(BuilderInputs builderInputs)
    {
    	// The create page path uses the same class choice as the view and edit paths.
    	String classname = detailDiffers(builderInputs) ? getShortDetailClassname(builderInputs)
																		: getShortClassname(builderInputs);

        return getIdDFMFieldStr(getCreatePageName(builderInputs),
                             getCreateDPName(builderInputs),
                             classname);
    }

    /**
     * Builds "[page]dpname/Class/Class___ID"; the class name appears twice.
     */
    private String getIdDFMFieldStr( String page, String dpname, String classname)
    {
        return "["+page+"]"+ dpname+ "/"    //$NON-NLS-1$
          + classname
          + "/" +classname + "___ID";      //$NON-NLS-1$ //$NON-NLS-2$
    }


    private String getShortDetailClassname(BuilderInputs builderInputs)
    {
        // An empty DetailClassName yields "", since getShortname keeps the whole string when there
        // is no dot.
        return getShortname(getDetailClassname(builderInputs));
    }

    private String getDetailClassname(BuilderInputs builderInputs)
    {
        return builderInputs.getString("DetailClassName",""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String getGetCollectionMethodName(BuilderInputs builderInputs)
    {
        return getBuilderName(builderInputs)+"_getCollection";  //$NON-NLS-1$
    }

    /**
     * Produces "{ return <expr>; }", where the expression is whatever
     * _webApp.generateIndirectReference produces for the ${...} collection reference with type
     * "Object".
     */
    private String getGetCollectionMethodBody(BuilderInputs builderInputs)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");  //$NON-NLS-1$
        sb.append("    return "); //$NON-NLS-1$
        sb.append(_webApp.generateIndirectReference(getCollectionDataSource(builderInputs),"Object"));  //$NON-NLS-1$
        sb.append(";\n}\n");  //$NON-NLS-1$
        return sb.toString();
    }


    private String getPAName(BuilderInputs builderInputs)
    {
        // Root of every paging name: "pa_orders", then "_reset", "_initRetriever", "Data" and
        // "BeanRetriever".
        return "pa_"+getBuilderName(builderInputs);  //$NON-NLS-1$
    }

    private String getPAInitRetrieverMethodName(BuilderInputs builderInputs)
    {
        return getPAName(builderInputs)+"_initRetriever";  //$NON-NLS-1$
    }

    private String getPADataSourceName(BuilderInputs builderInputs)
    {
        return getPAName(builderInputs)+"Data";  //$NON-NLS-1$
    }

    private String getPARetrieverMethodBody(BuilderInputs builderInputs)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");   //$NON-NLS-1$
        // The ${...} collection reference is embedded as a string literal argument, so the
        // retriever receives the reference text, not its value.
        sb.append("   Object o = com.valvatia.builders.webapp.methods.BeanCollectionDataRetriever.getRetriever( webAppAccess, \"");  //$NON-NLS-1$
        sb.append(getCollectionDataSource(builderInputs));
        sb.append("\");\n");  //$NON-NLS-1$
        sb.append("   return (com.valvatia.builders.webapp.methods.BeanCollectionDataRetriever)o;\n");  //$NON-NLS-1$
        sb.append("}\n");  //$NON-NLS-1$
        return sb.toString();

    }

    private String getPAButtonsName(BuilderInputs builderInputs)
    {
        return "paButtons_"+getBuilderName(builderInputs);   //$NON-NLS-1$
    }

    private boolean allowDelete(BuilderInputs builderInputs)
    {
        return builderInputs.getBoolean("AllowDelete",false);  //$NON-NLS-1$
    }

    private boolean allowDeleteFromTable(BuilderInputs builderInputs)
    {
        return builderInputs.getBoolean("AllowDeleteFromTable",false);  //$NON-NLS-1$
    }

    private boolean allowEdit(BuilderInputs builderInputs)
    {
        return builderInputs.getBoolean("AllowEdit",false);  //$NON-NLS-1$
    }

    private boolean allowEditFromTable(BuilderInputs builderInputs)
    {
        return builderInputs.getBoolean("AllowEditFromTable",false);  //$NON-NLS-1$
    }

    private boolean allowCreate(BuilderInputs builderInputs)
    {
        return builderInputs.getBoolean("AllowCreate",false);  //$NON-NLS-1$
    }

    /**
     * Defaults to false when DoDataPaging is absent.
     */
    private boolean doPaging(BuilderInputs builderInputs)
    {
       return builderInputs.getBoolean("DoDataPaging",false);  //$NON-NLS-1$
    }

    private String rowsPerPage(BuilderInputs builderInputs)
    {
        // A string default of "5".
        return builderInputs.getString("RowsPerPage","5");   //$NON-NLS-1$//$NON-NLS-2$
    }

    private String getFullClassname(BuilderInputs builderInputs)
    {
        return builderInputs.getString("Classname","");  //$NON-NLS-1$//$NON-NLS-2$
    }


    /**
     * "com.acme.Order": lastIndexOf(".") is 8, so substring(9) gives "Order". A name without a dot
     * gives -1 + 1 = 0 and is returned whole.
     */
    private String getShortname(String c)
    {
        // extract the short classname from the full classname..
        String name = c;
        name = name.substring(name.lastIndexOf(".")+1); //$NON-NLS-1$
        return name;
    }

    private String getShortClassname(BuilderInputs builderInputs)
    {
        return getShortname(getFullClassname(builderInputs));
    }

    /**
     * A value already starting with "${" is kept; a bare name is wrapped, so "orderList" becomes
     * "${Variables/orderList}".
     */
    private String getCollectionDataSource(BuilderInputs builderInputs)
    {
        String var = builderInputs.getString("CollectionDatasource", "CollectionDatasourceRefShouldBeHere!");  //$NON-NLS-1$; //$NON-NLS-2$
        if (!var.startsWith("${"))  //$NON-NLS-1$
            var = StringUtil.strcat("${Variables/",var,"}");  //$NON-NLS-1$//$NON-NLS-2$
        return var;
    }


     /**
      * The body refers to a parameter named objId and passes the view and master variable names as
      * strings, so the second fetch method receives names rather than objects.
      */
     private String getViewFetchSelectedObjectMethodBody(BuilderInputs builderInputs)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");  //$NON-NLS-1$
        sb.append("   return webAppAccess.callMethod(\"");  //$NON-NLS-1$
        sb.append(getViewFetchSelectedObject2MethodName(builderInputs));
        sb.append("\", objId, \"");  //$NON-NLS-1$
        sb.append(getViewObjectName(builderInputs));
        sb.append("\", \""); //$NON-NLS-1$
        sb.append(getMasterObjectName(builderInputs));
        sb.append("\");\n");  //$NON-NLS-1$
        sb.append("}\n");  //$NON-NLS-1$
        return sb.toString();

    }

     /**
      * The generated method searches the collection for the object whose hashCode equals the id,
      * swaps in a detail object when the classes differ, stores the result in the view object
      * variable and returns it. It refers to parameters objID, viewObject and masterObject.
      */
     private String getViewFetchSelectedObject2MethodBody(BuilderInputs builderInputs)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");  //$NON-NLS-1$
        sb.append("   Integer id = new Integer(objID);\n");  //$NON-NLS-1$
        sb.append("   // if we're working with a paging assistant fetch the collection from the Retriever - works\n");  //$NON-NLS-1$
        sb.append("   // when we're working with an Iterator..\n");  //$NON-NLS-1$
        // When the paging retriever variable exists, the generated code takes the collection from
        // the retriever (index 0); otherwise it calls the getCollection method.
        sb.append("   Object o = webAppAccess.getVariables().getVariable(\"");  //$NON-NLS-1$
        sb.append(getPARetrieverName(builderInputs)+"\");\n");  //$NON-NLS-1$
        sb.append("   if (o != null)\n");  //$NON-NLS-1$
        sb.append("   {\n");  //$NON-NLS-1$
        sb.append("      BeanCollectionDataRetriever bcr = (BeanCollectionDataRetriever)((Variable)o).getValue();\n");  //$NON-NLS-1$
        sb.append("      o = bcr.getCollection(0);\n");  //$NON-NLS-1$
        sb.append("   }\n");  //$NON-NLS-1$
        sb.append("   else\n");  //$NON-NLS-1$
        sb.append("      o = webAppAccess.callMethod(\"");  //$NON-NLS-1$
        sb.append(getGetCollectionMethodName(builderInputs)+"\");\n");  //$NON-NLS-1$
        sb.append("   // get an iterator over the collection so we can look for the object.. \n");  //$NON-NLS-1$
        sb.append("   Iterator iter = null;\n");  //$NON-NLS-1$
        // The source may be a Collection or an Iterator; anything else makes the generated method
        // throw IllegalArgumentException with the localized message.
        sb.append("   if (o instanceof Collection)\n");  //$NON-NLS-1$
        sb.append("   {\n");  //$NON-NLS-1$
        sb.append("      iter = ((Collection)o).iterator();\n");  //$NON-NLS-1$
        sb.append("   }\n");  //$NON-NLS-1$
        sb.append("   else if (o instanceof Iterator)\n");  //$NON-NLS-1$
        sb.append("      iter = (Iterator)o;\n");  //$NON-NLS-1$
        sb.append("   else\n");  //$NON-NLS-1$
        String msg = Messages.getString("BeanMasterDetailBuilder.0");  //$NON-NLS-1$
        sb.append("      throw new IllegalArgumentException(\""+msg+"\");\n");  //$NON-NLS-1$
        sb.append("\n");  //$NON-NLS-1$
        sb.append("   // find the object in the collection with hashCode matching the id we were given.. \n");  //$NON-NLS-1$
        sb.append("   Object obj = null;\n");  //$NON-NLS-1$
        // Resetting obj to null after each mismatch means the loop ends with the matching object
        // or null when no hashCode matches.
        sb.append("   while (iter.hasNext())\n");  //$NON-NLS-1$
        sb.append("   {\n");  //$NON-NLS-1$
        sb.append("      obj = iter.next();\n");  //$NON-NLS-1$
        sb.append("      if (obj.hashCode() == id.intValue())\n");  //$NON-NLS-1$
        sb.append("         break;\n");  //$NON-NLS-1$
        sb.append("      obj = null;\n");  //$NON-NLS-1$
        sb.append("   }\n");  //$NON-NLS-1$
        sb.append("   com.valvatia.webapp.Variable detailObj = webAppAccess.getVariables().getVariable(viewObject);\n");  //$NON-NLS-1$
        sb.append("   com.valvatia.webapp.Variable masterObj = webAppAccess.getVariables().getVariable(masterObject);\n");  //$NON-NLS-1$
        sb.append("\n");  //$NON-NLS-1$
        sb.append("   // if the detail object is different we need to do more work to retrieve it.. \n");  //$NON-NLS-1$
        // Class names are compared from the two variables' declared object classes; when they
        // differ, the user's fetchMethod is called with the found object, even when that object is
        // null.
        sb.append("   if (!masterObj.getObjectClassName().equals(detailObj.getObjectClassName()))\n");  //$NON-NLS-1$
        sb.append("   {\n");  //$NON-NLS-1$
        sb.append("      obj = webAppAccess.callMethod(\"");  //$NON-NLS-1$
        sb.append(getViewObjAccessorMethodname(builderInputs)+"\", obj);\n");  //$NON-NLS-1$
        sb.append("   }\n");  //$NON-NLS-1$
        sb.append("   // store the retrieved object in the current object \"viewObject\"..\n");  //$NON-NLS-1$
        sb.append("   webAppAccess.getVariables().setObject(viewObject, obj);\n");  //$NON-NLS-1$
        sb.append("   return obj;\n");  //$NON-NLS-1$
        sb.append("}\n");  //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * The generated body first tries the current view object: if objId parses and equals its
     * hashCode, that object is deleted. A parse failure is swallowed and the collection search
     * follows. The user's method is then called with the object found or null, and any exception
     * is rethrown wrapped in WrappedException.
     */
    private String getDeleteMethodBody(BuilderInputs builderInputs, String userDeleteMethodName, String userDeleteNextPage)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n    Object objectToDelete = null;\n"); //$NON-NLS-1$
        sb.append("    Object viewObj = webAppAccess.getVariables().getObject(\""); //$NON-NLS-1$
        sb.append(getViewObjectName(builderInputs)+"\");\n"); //$NON-NLS-1$
        sb.append("    if (viewObj != null)\n"); //$NON-NLS-1$
        sb.append("    {\n"); //$NON-NLS-1$
        sb.append("        // look to see if we already happen to have the object in our hand (eg, delete from view)\n");  //$NON-NLS-1$
        sb.append("        try\n"); //$NON-NLS-1$
        sb.append("        {\n"); //$NON-NLS-1$
        sb.append("            int hc = Integer.parseInt(objId);\n");  //$NON-NLS-1$
        sb.append("            if (hc == viewObj.hashCode())\n");  //$NON-NLS-1$
        sb.append("                objectToDelete = viewObj;\n");  //$NON-NLS-1$
        sb.append("        }\n");  //$NON-NLS-1$
        sb.append("        catch (Exception e){}\n"); //$NON-NLS-1$
        sb.append("    }\n");  //$NON-NLS-1$


        sb.append("    if (objectToDelete == null)\n");  //$NON-NLS-1$
        sb.append("    {\n"); //$NON-NLS-1$
        sb.append("        // not found yet, hopefully it will be in the collection!\n");  //$NON-NLS-1$
        sb.append("        String collection = \"" +getCollectionDataSource(builderInputs)+"\";\n");  //$NON-NLS-1$
        sb.append("        Integer id = new Integer(objId);\n"); //$NON-NLS-1$
        // This path casts the getCollection result to Collection, unlike the fetch body, which
        // also accepts an Iterator.
        sb.append("        Collection c = (Collection)webAppAccess.callMethod(\""); //$NON-NLS-1$
        sb.append(getGetCollectionMethodName(builderInputs)+"\");\n");   //$NON-NLS-1$
        sb.append("        Iterator iter = c.iterator();\n"); //$NON-NLS-1$
        sb.append("        objectToDelete = "+ GET_OBJECT_METHOD+"(id, iter);\n"); //$NON-NLS-1$
        sb.append("    }\n"); //$NON-NLS-1$
        sb.append("    try\n"); //$NON-NLS-1$
        sb.append("    {\n"); //$NON-NLS-1$
        sb.append("        // note - objectToDelete might be null if it was not found in the collection..\n"); //$NON-NLS-1$
        sb.append("        webAppAccess.callMethod(\""+ userDeleteMethodName+"\", objectToDelete);\n");  //$NON-NLS-1$
        // The paging reset call is written in only when DoDataPaging was true while the body was
        // built.
        if (doPaging(builderInputs))
            sb.append("        webAppAccess.callMethod(\"") //$NON-NLS-1$
              .append(getPAResetMethodName(builderInputs))
              .append("\", new Object[]{});\n"); //$NON-NLS-1$
        sb.append("        return;\n");  //$NON-NLS-1$
        sb.append("    }\n");  //$NON-NLS-1$
        sb.append("    catch (Exception e)\n");  //$NON-NLS-1$
        sb.append("    {\n");  //$NON-NLS-1$
        sb.append("        throw new com.valvatia.util.WrappedException(e);\n"); //$NON-NLS-1$
        sb.append("    }\n");  //$NON-NLS-1$
        sb.append("}"); //$NON-NLS-1$
        return sb.toString();

    }

    /**
     * The generated body reads the view object into a local and returns, so the actual update work
     * happens through the pre and post apply steps of the save body.
     */
    private String getApplyUpdatesMethodBody(BuilderInputs builderInputs)
    {
        // vanilla builder does not do much here..
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");   //$NON-NLS-1$
        sb.append("    Object o = webAppAccess.getVariables().getObject(\"" +getViewObjectName(builderInputs)+"\");\n");  //$NON-NLS-1$
        sb.append("    return;\n");  //$NON-NLS-1$
        sb.append("}");  //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * The generated save runs the pre-apply MC, then the apply method, then reads the
     * "<editpage>Error" messages variable. The check must come after the apply call, since the
     * apply step is what may record messages. With messages the edit page is shown again;
     * otherwise the post-apply MC and the paging reset run, then the after-save action.
     */
    private String getSaveMethodBody(BuilderInputs builderInputs)
    {
        StringBuffer sb = new StringBuffer();
        String editpage = getEditPageName(builderInputs);
        // With no ActionAfterSaveFromEdit input, the view page name is the after-save action, e.g.
        // "orders_viewPage".
        String actionAfterSave =  getActionAfterSaveFromEdit(builderInputs);
        sb.append("{\n");  //$NON-NLS-1$
        sb.append("    webAppAccess.callMethod(\"").append(getPreApplyMCName(builderInputs)).append("\");\n");  //$NON-NLS-1$
        sb.append("    webAppAccess.callMethod(\"").append(getApplyUpdatesMethodName(builderInputs)).append("\");\n");  //$NON-NLS-1$
        sb.append("    com.valvatia.builderutilities.PageAutomationMessages pams = (com.valvatia.builderutilities.PageAutomationMessages)webAppAccess.getVariables().getObject(\"")  //$NON-NLS-1$
           .append(editpage).append("Error\");\n");  //$NON-NLS-1$
        sb.append("    if (pams != null && pams.hasMessages())\n");  //$NON-NLS-1$
        sb.append("        webAppAccess.processPage(\"").append(editpage).append("\");\n");  //$NON-NLS-1$
        sb.append("    else\n");  //$NON-NLS-1$
        sb.append("    {\n");  //$NON-NLS-1$
        sb.append("        webAppAccess.callMethod(\"").append(getPostApplyMCName(builderInputs)).append("\");\n");  //$NON-NLS-1$
        // The reset call is always written here; when paging is off, the reset method body is only
        // a return.
        sb.append("        webAppAccess.callMethod(\"").append(getPAResetMethodName(builderInputs)).append("\");\n"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("        webAppAccess.processAction(\"").append(actionAfterSave).append("\");\n");  //$NON-NLS-1$
        sb.append("    }\n");  //$NON-NLS-1$
        sb.append("}\n");  //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * Same sequence as the edit save, using the create-side MC names, "<createpage>_SaveData" and
     * the "<createpage>Error" messages variable.
     */
    private String getSaveFromCreateMethodBody(BuilderInputs builderInputs)
    {
        StringBuffer sb = new StringBuffer();
        String createpage = getCreatePageName(builderInputs);
        // With no ActionAfterSaveForCreate input, the main page name is used, so a new object
        // returns to the list.
        String actionAfterSave =  getActionAfterSaveForCreate(builderInputs);

        sb.append("{\n");  //$NON-NLS-1$
        sb.append("    webAppAccess.callMethod(\"").append(getPreApplyCreateMCName(builderInputs)).append("\");\n");  //$NON-NLS-1$
        sb.append("    webAppAccess.callMethod(\"").append(getApplyUpdatesCreateMethodName(builderInputs)).append("\");\n");  //$NON-NLS-1$
        sb.append("    com.valvatia.builderutilities.PageAutomationMessages pams = (com.valvatia.builderutilities.PageAutomationMessages)webAppAccess.getVariables().getObject(\"")  //$NON-NLS-1$
          .append(createpage).append("Error\");\n");  //$NON-NLS-1$
        sb.append("    if (pams != null && pams.hasMessages())\n");  //$NON-NLS-1$
        sb.append("        webAppAccess.processPage(\"").append(createpage).append("\");\n");  //$NON-NLS-1$
        sb.append("    else\n");  //$NON-NLS-1$
        sb.append("    {\n");  //$NON-NLS-1$
        sb.append("        webAppAccess.callMethod(\"").append(getPostApplyCreateMCName(builderInputs)).append("\");\n");  //$NON-NLS-1$
        sb.append("        webAppAccess.callMethod(\"").append(getPAResetMethodName(builderInputs)).append("\");\n"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("        webAppAccess.processAction(\"").append(actionAfterSave).append("\");\n");  //$NON-NLS-1$
        sb.append("    }\n");  //$NON-NLS-1$
        sb.append("}\n");  //$NON-NLS-1$
        return sb.toString();
    }

    private String getActionAfterDelete(BuilderInputs builderInputs)
    {
        String actionAfterDelete =builderInputs.getString("ActionAfterDelete","");  //$NON-NLS-1$ //$NON-NLS-2$

        // An empty ActionAfterDelete falls back to the main page name.
        if (actionAfterDelete.equals(""))  //$NON-NLS-1$
            actionAfterDelete = getMainPageName(builderInputs);

        return actionAfterDelete;
    }

    private String getActionAfterSaveFromEdit(BuilderInputs builderInputs)
    {
        String actionAfterSave =builderInputs.getString("ActionAfterSaveFromEdit","");  //$NON-NLS-1$ //$NON-NLS-2$

        if (actionAfterSave.equals(""))  //$NON-NLS-1$
            actionAfterSave = getViewPageName(builderInputs);

        return actionAfterSave;

    }

    private String getActionAfterSaveForCreate(BuilderInputs builderInputs)
    {
        String actionAfterSave =builderInputs.getString("ActionAfterSaveForCreate","");   //$NON-NLS-1$//$NON-NLS-2$
        if (actionAfterSave.equals("")) //$NON-NLS-1$
            actionAfterSave = getMainPageName(builderInputs);

        return actionAfterSave;
    }

    private String getPAResetMethodName(BuilderInputs builderInputs)
    {
        return getPAName(builderInputs)+"_reset"; //$NON-NLS-1$
    }

    /**
     * With paging on, the body calls the method named "pa_orders.reset" for Name "orders"; with
     * paging off it only returns.
     */
    private String getPAResetMethodBody(BuilderInputs builderInputs)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");    //$NON-NLS-1$
        if (doPaging(builderInputs))
        {
            sb.append("    Object o = webAppAccess.callMethod(\"");  //$NON-NLS-1$
            sb.append(getPAName(builderInputs)+".reset"+"\");\n");  //$NON-NLS-1$
        }
        sb.append("    return;\n");   //$NON-NLS-1$
        sb.append("}");  //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * The generated body stores the result of the user's instantiateMethodName method in the view
     * object variable; validateInputs requires that name when create is allowed.
     */
    private String getAssignInstantiatedObjMethodBody(BuilderInputs builderInputs)
  {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");  //$NON-NLS-1$
        sb.append("    webAppAccess.getVariables().setObject(\"" +getViewObjectName(builderInputs)+"\",\n"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("webAppAccess.callMethod(\""+getInstantiateMethodName(builderInputs)+"\"));\n");  //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("    return;\n");  //$NON-NLS-1$
        sb.append("}");  //$NON-NLS-1$
        return sb.toString();
   }

    /**
     * Passes the user's DeleteMethod input, "" when unset, and the main page name to the
     * three-argument builder.
     */
    private String getDeleteMethodBody(BuilderInputs builderInputs)
    {
         return getDeleteMethodBody(builderInputs,
                                    builderInputs.getString("DeleteMethod",""), //$NON-NLS-1$ //$NON-NLS-2$
                                    getMainPageName(builderInputs));
    }

    /**
     * Each new instance starts with _webApp null until its own doBuilderCall sets it.
     */
    public Object newInstance()
    {
        return new BeanMasterDetailBuilder();
    }
}
