package com.valvatia.services.base;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogUtil;
import com.valvatia.common.html.HTMLObject;
import com.valvatia.common.html.HTMLTable;
import com.valvatia.common.html.HTMLTableRow;
import com.valvatia.util.BSUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.PTimer;
import com.valvatia.util.SystemTrace;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Records one step of a request as a node in a tree. Errors, debug output and validation errors
 * are pushed up to every ancestor, so the root can report on the whole request.
 */
public class ActionStatus implements SystemTrace {

	// Action Types
	public static final int			BEGIN = 0;
	public static final int			MODEL = 1;
	public static final int			SERVICE = 2;
	public static final int			METHOD = 3;
	public static final int			PAGE = 4;
	public static final int			PAGE_EVENTS = 5;
	public static final int			FIRE_EVENTS = 6;
	public static final int			FUNCTION = 7;
	public static final int			WRITE_OUTPUT = 8;
	public static final int			REGEN = 9;
	public static final int			COMPILE = 10;
	public static final int			INSTANTIATE = 11;
	/**
	 * Indexed by actionType, so the order must match the action type constants 0 to 11.
	 */
	public static final String[]	strActionType = 
	{"Start Request", "Model", "Service", "Method", "Page", "PageEvents",
		"FireEvent", "Function", "Write HTML/XML", "Regen", "Compile", "Instantiate"};

	// Status
	public static final int		SUCCESS = 0;
	public static final int		ERROR = 1;
	public static final int		WARNING = 2;
	/**
	 * Marks a node that has no error of its own but has at least one descendant whose error has
	 * not been handled yet.
	 */
	public static final int		CHILD_HAS_ERROR = 3;
	
	/**
	 * Counts the error notifications this node has received from below. Handling decrements it,
	 * and CHILD_HAS_ERROR reverts to SUCCESS only when it reaches 0.
	 */
	private int				childHasErrorCount = 0;

	// string status must correspond to status
	public static final String[] strStatus =
	{"SUCCESS", "ERROR", "WARNING", "CHILD_HAS_ERROR"};

	/**
	 * Indexed by status. CHILD_HAS_ERROR deliberately displays as "Success" because the node
	 * itself did not fail.
	 */
	public static final String[] strDisplayStatus =
	{"Success", "Error", "Warning", "Success"};
	
	// Membership
	private ActionStatus		parent;
	/**
	 * Children form a singly linked list: first and last on the parent, next on each sibling.
	 * Appending is O(1), and removal walks the list to find the previous sibling.
	 */
	private ActionStatus		first = null;
	private ActionStatus		next = null;
	private ActionStatus		last = null;
			
	// Data
	private int					actionType;
	private int					status = SUCCESS;
	private boolean				handled = false;
	private boolean				hasDebug = false;
	private boolean				hasValidationErrors = false;
	private boolean				hadError = false;
	// Tracing
	private boolean				tracingEnabled;	
	private Vector 				debugItems = null;
	private String				strActionID;
	private String				modelName;
	private String				strMessage;
	private String 				strExceptionMessage = null;
	
	private Throwable			ex = null;
	private List				debugMessageList;
	private List				validationErrorMessageList;
	
	/**
	 * A startTime of 0 means timing is off for this node. The dump prints times only when both
	 * startTime and endTime are positive.
	 */
	private long				startTime;
	private long				endTime;
	private long				actionTime;
	
	// When printing the trace out, how many spaces should the time string be allocated?
	private final int TIME_STRING_LENGTH = 6;
	
	// get memory used rather than System.currentTimeMillis()
	private static boolean trackMemoryMode =
		BSConfig.getPropertyBoolean("valvatia.engine.debug.traceMemory");		
	
	/**
	 * Timing starts here only when PTimer is enabled. Otherwise it can start later through
	 * enableTracing or a timed parent.
	 */
	public ActionStatus(String strActionID, int actionType) {		
		this.strActionID = strActionID;
		this.actionType = actionType;
		if (PTimer.enabled) {
			this.startTime = getCurrentTime();
		}
	}
	
	public ActionStatus(ActionStatus parent, int actionType, String strActionID) {
		this(strActionID, actionType);				
		
		// A child is timed whenever its parent is timed, so tracing enabled on a branch also times
		// everything created under it.
		if (parent.startTime != 0) {
			this.startTime = getCurrentTime();
		}		
		// Linking happens last, so a child built this way still has SUCCESS status and nothing
		// propagates to the parent.
		parent.append(this);
	}
	
	public void setStatus(int status) {
		// Ancestors are notified only on the transition into ERROR. Repeated setStatus(ERROR)
		// calls do not inflate their counters.
		if (status == ERROR && this.status != ERROR) {
			setParentsStatusOnError();
			this.hadError = true;
		}
		this.status = status;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public String getStatusString() {
		return strDisplayStatus[status];
	}
	
	/**
	 * Handled nodes never report an error. CHILD_HAS_ERROR counts as an error just like ERROR.
	 */
	public boolean hasError() {
		if (handled) {
			return false;
		}
		if (status != ERROR && status != CHILD_HAS_ERROR) {
			return false;
		}
		return true;
	}
	
	/**
	 * Stays true after the error is handled, unlike hasError.
	 */
	public boolean hadError() {
		if (hadError) {
			return true;
		}
		return false;
	}
	
	/**
	 * Runs one decrement pass per pending child error plus one for this node's own error, if any.
	 * For example, an ERROR node with a count of 2 gets 3 passes: this node's count reaches 0 and
	 * each ancestor loses up to 3. Counters never go below 0.
	 */
	public void setHandled() {
		int count = childHasErrorCount + (status == ERROR ? 1 : 0);
		for (int x = 0; x < count; x++) {
			setStatusOnHandled();
		}
		this.handled = true;
	}
	
	public boolean getHandled() {
		return this.handled;
	}
	
	/**
	 * Set the string message into the actionStatus.
	 * @param strMessage The string message to set
	 */
	public void setMessage(String strMessage) {
		this.strMessage = strMessage;
	}
	
	public String getMessage() {
		return this.strMessage;
	}
	
	public String getDebugMessage() {
		
		if (debugMessageList != null) {
			return debugMessageList.toString();
		}
		return null;
	}
	
	public void setDebugMessage(String strMessage) {
		
		if (strMessage == null) {
			return;
		}
		
		// Every debug message is echoed to standard output as well as stored.
		System.out.println(strMessage);
		if (debugMessageList == null) {
			debugMessageList = new Vector();
		}
		debugMessageList.add(strMessage);
		setHasDebug();
	}
	
	public void setDebugMessage(ITaggedData tdData) {
	
		if (tdData == null) {
			return;
		}
		
		setDebugMessage(tdData.toString());
	}
	
	public String getValidationErrorMessage() {
		if (validationErrorMessageList != null) {
			return validationErrorMessageList.toString();
		}
		return null;
	}
	
	/**
	 * A null message is ignored. Otherwise this node and all its ancestors are flagged as having
	 * validation errors.
	 */
	public void setValidationErrorMessage(String strMessage) {
		
		if (strMessage == null) {
			return;
		}
		
		if (validationErrorMessageList == null) {
			validationErrorMessageList = new Vector();
		}
		validationErrorMessageList.add(strMessage);
		setHasValidationErrors();
	}
	
	public void setValidationErrorMessage(ITaggedData tdData) {
	
		if (tdData == null) {
			return;
		}
		
		setValidationErrorMessage(tdData.toString());
	}
	
	/**
	 * Save an exception.  If no exception string is set yet, the exception's
	 * message is used for it.
	 */
	public void setException(Throwable e) {
		// A message set earlier through setException(String) takes precedence over the exception's
		// own message.
		ex = e;
		if (strExceptionMessage == null) {
			strExceptionMessage = e.getMessage();
		}
	}
	
	public Throwable getException() {
		return this.ex;
	}
	
	/**
	 * Set the string exception only.
	 */
	public void setException(String strMessage) {
		this.strExceptionMessage = strMessage;
	}
	
	public String getExceptionString() {
		return this.strExceptionMessage;
	}
	
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	public void setActionId(String strActionID) {
		this.strActionID = strActionID;
	}
	
	public String getActionId() {
		return this.strActionID;
	}
	
	public String getActionType() {
		return strActionType[actionType];
	}

	public void endTrace() {
		setActionEnd();
	}
	
	public SystemTrace append(int type, String name) {
		return new ActionStatus(this, type, name);
	}
	
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	
	/**
	 * Starts the timer if it is not already running, so timing from the constructor is not reset.
	 */
	public void enableTracing() {
		this.tracingEnabled = true;
		if (startTime == 0) {
			startTime = getCurrentTime();
		}
	}
	
	public boolean isTracingEnabled() {
		return this.tracingEnabled;
	}
	
	public void addDebugText(String text) {
		if (debugItems == null) {
			debugItems = new Vector();
		}
		debugItems.add(text);
	}
	
	/**
	 * The end time is recorded only when timing was on, which keeps a 0 startTime from producing a
	 * huge duration.
	 */
	public void setActionEnd() {
		if (PTimer.enabled || startTime != 0) {
			endTime = getCurrentTime();
		}
	}
	
	public long getActionTime() {
		return this.actionTime;
	}	
	
	/**
	 * The child is added at the tail. If it already carries an error, one error notification goes
	 * to this node and each ancestor.
	 */
	public void append(ActionStatus child) {
		
		// Set firstChild if necessary
		if (first == null) {
			first = child;
		}
		else {
			last.next = child;
		}
		
		child.parent = this;
		last = child;
		
		// If the child has error, propagate up the tree
		if (child.status == ERROR || child.status == CHILD_HAS_ERROR) {
			child.setParentsStatusOnError();
		}		
	}
	
	/**
	 * Does nothing if the child is null or belongs to a different parent.
	 */
	public void remove(ActionStatus child) {

		// If child is null or not in this branch, return.
		if (child == null || this != child.parent) {
			return;
		}

		// If child has error, set statuses for parents on handled.
		if (child.status != SUCCESS && !child.handled) {
			// Any unhandled non-SUCCESS child, including a WARNING, takes one error off this node
			// and its ancestors.
			setStatusOnHandled();
		}

		// Find the previous sibling
		ActionStatus newLast = null;
		// When the loop ends with newLast still null, the child was the first in the list.
		for (ActionStatus index = first; index != null && index != child; index = index.next) {
			newLast = index;
		}
		if (newLast != null) {
			newLast.next = child.next;
			if (last == child) {
				last = newLast;		// if we deleted the last one, move last to the new last
			}
		}

		// removed the first child
		else {
			first = child.next;
			if (first == null) {
				last = null;	// no more children
			}
		}
		child.parent = null;
	}

	public ActionStatus getFirstChild() {
		return this.first;
	}
	
	public ActionStatus getNextSibling() {
		return next;
	}
	
	public ActionStatus getParent() {
		return this.parent;
	}
	
	public boolean hasChildren() {
		if (first != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Format the ActionStatus object (and any sub objects) into a TaggedData 
	 * XML object.  Place the HMTL data into a general TaggedData XML object
	 * for use by the calling method.
	 * 
	 * @return a TaggedData object of an HTML representation of the ActionStatus.
	 */
	public TaggedData formatActionStatus() {
		
		HTMLObject html = new HTMLObject("HTML");
		HTMLObject body = new HTMLObject(html, "BODY");
		body.addText(Messages.getString("ActionStatus.23"));
		new HTMLObject(body,"HR");
		
		HTMLTable table = new HTMLTable(body);
		table.setAttribute("BORDER", "1");
		
		// Build the header
		HTMLTableRow header = table.insertHeader();
		header.insertCell(Messages.getString("ActionStatus.27"));
		header.insertCell(Messages.getString("ActionStatus.28"));
		header.insertCell(Messages.getString("ActionStatus.29"));
		header.insertCell(Messages.getString("ActionStatus.30"));
		
		addActionStatus(table, this);
		
		HTMLObject theForm = new HTMLObject(body, "FORM");
		theForm.setAttribute("target", "_top");
		HTMLObject theButton = new HTMLObject(theForm, "INPUT");
		String strBack = Messages.getString("ActionStatus.35");
		theButton.setAttribute("value", strBack);
		theButton.setAttribute("TYPE", "button");
		theButton.setAttribute("onClick", "history.back()");
		
		// Wrap the HTML.
		TaggedData tdReturn = new TaggedData();
		tdReturn.addElement("htmlStatus").addTaggedData(html.getData());
		
		return tdReturn;
	}
	
	public IXml getActionStatusHTML() {
		
		HTMLObject html = new HTMLObject("HTML");
		HTMLObject body = new HTMLObject(html, "BODY");
		body.addText(Messages.getString("ActionStatus.44"));
		new HTMLObject(body,"HR");
		
		HTMLTable table = new HTMLTable(body);
		table.setAttribute("BORDER", "1");
		
		// Build the header
		HTMLTableRow header = table.insertHeader();
		header.insertCell(Messages.getString("ActionStatus.48"));
		
		addSnoopyActionStatus(table, this);
		
		HTMLObject theForm = new HTMLObject(body, "FORM");
		theForm.setAttribute("target", "_top");
		HTMLObject theButton = new HTMLObject(theForm, "INPUT");
		String strBack = Messages.getString("ActionStatus.53");
		theButton.setAttribute("value", strBack);
		theButton.setAttribute("TYPE", "button");
		theButton.setAttribute("onClick", "history.back()");
		
		// Wrap the HTML.
		TaggedData tdReturn = new TaggedData();
		tdReturn.addElement(Messages.getString("ActionStatus.59")).addTaggedData(html.getData());
		
		return tdReturn;
	}
	
	/**
	 * Debug output takes precedence. Validation errors are shown only when no node in the tree has
	 * debug messages.
	 */
	public void formatDebugOutput(TaggedData htmlDocument) {

		String contents;
		String title;
		if (hasDebugInfo()) {
			title = "Debug output:";
			contents = buildDebugData();
		}
		else if (hasValidationErrors()) {
			title = "Validation errors have occured.";
			contents = buildValidationErrorData();
		}
		else {
			// If there is no debug data or validation error data, just return.
			return;
		}
		
		TaggedData tdDebugDump = new TaggedData("SCRIPT", true);

		// this turns line breaks into <br> tags
		StringTokenizer tok = new StringTokenizer(contents,"\r\n");
		StringBuffer buff = new StringBuffer();
		// StringTokenizer merges consecutive CR and LF characters, so blank lines disappear from
		// the popup.
		while (tok.hasMoreTokens()) {
			String next = tok.nextToken();
			buff.append(next);
			buff.append("<br>");
		}
		contents = buff.toString();

		// Replace the internal double quotes with single quotes
		// the double quotes get us into trouble
		contents = contents.replace('\"','\'');
		
		// The contents are placed inside a double-quoted JavaScript string. This is why the double
		// quotes above were turned into single quotes.
		String script = new StringBuffer()
				.append("var w = window.open(\"\", \"bs_debug\", \"scrollbars,resizable\"); ")
				.append("w.document.write(\"<html><title>")
				.append(title)
				.append("</title>")
				.append("<body>")
				.append("<h3>")
				.append(title)
				.append("</h3><br>")
				.append(contents)
				.append("</body>")
				.append("</html>\");")
				.toString();

		TaggedData content = tdDebugDump.addElement("HTMLContent");
		content.addCDATASection(script);
		
		// The script becomes the first child of the HTML element when one exists. Otherwise it is
		// appended at the document level.
		TaggedData tdHTML = htmlDocument.getElement("HTML");
		if (tdHTML != null) {
			TaggedData firstChild = tdHTML.getFirstElementChild();
			tdHTML.insertBefore(tdDebugDump, firstChild);
		}
		else {
			htmlDocument.addElement(tdDebugDump);
		}
	}
	
	/**
	 * Get the first error response message
	 * @return String The first error message.  If none, returns null.
	 */
	public String getFirstMessage() {
		// Only a node whose own status is ERROR qualifies. Handled state is not checked here.
		ActionStatus actionStatus = getFirstError(this);
		if (actionStatus == null) {
			return null;
		}
		else {
			return actionStatus.getMessage();
		}
	}
	
	/**
	 * Get the first error response exception message
	 * @return String The first error exception message.  If none, returns null.
	 */
	public String getFirstExceptionMessage() {
		ActionStatus actionStatus = getFirstError(this);
		if (actionStatus == null) {
			return null;
		}
		else {
			return actionStatus.getExceptionString();
		}
	}
	
	/**
	 * Get the first error response exception
	 * @return Throwable The first error exception.  If none, returns null.
	 */
	public Throwable getFirstException() {
		ActionStatus actionStatus = getFirstError(this);
		if (actionStatus == null) {
			return null;
		}
		else {
			return actionStatus.getException();
		}
	}
	
	public String toString() {
		
		Writer strWriter = new StringWriter();
		try {
			dumpActionStatus(this, strWriter, 0, true, 0, null);
		}
		catch (IOException ex) {
			return Messages.getString("ActionStatus.60");
		}
		return strWriter.toString();
	}

	// dumps only the branches that have tracing enabled
	public String dumpEnabledActions() {
		
		Writer strWriter = new StringWriter();
		try {
			int debugRootLevel = 0;
			dumpActionStatus(this, strWriter, 0, false, debugRootLevel, null);
		}
		catch (IOException ex) {
			return Messages.getString("ActionStatus.61");
		}
		return strWriter.toString();
	}
	
	public TaggedData buildXmlErrorStatus() {
		TaggedData tdRequestStatus = new TaggedData("RequestStatus");

		// Look for the first error node.  If none, use this.
		ActionStatus actionStatus = getFirstError(this);
		if (actionStatus == null) {
			actionStatus = this;
		}
		
		// Missing or empty values are written as empty elements, so all four elements are always
		// present.
		String strNone = "";
		String strTmp = actionStatus.getActionId();
		tdRequestStatus.addElementWithText(
			"ID",
			((strTmp != null && strTmp.length() != 0) ? strTmp : strNone));

		strTmp = actionStatus.getStatusString();
		tdRequestStatus.addElementWithText(
			"Status", 
			((strTmp != null && strTmp.length() != 0) ? strTmp : strNone));

		strTmp = actionStatus.getMessage();
		tdRequestStatus.addElementWithText(
			"Message", 
			((strTmp != null && strTmp.length() != 0) ? strTmp : strNone));

		strTmp = actionStatus.getExceptionString();
		tdRequestStatus.addElementWithText(
			"ExceptionMessage",
			((strTmp != null && strTmp.length() != 0) ? strTmp : strNone));

		return tdRequestStatus;
	}
	
	/**
	 * Searches depth-first in document order and returns the first node whose own status is ERROR,
	 * skipping CHILD_HAS_ERROR nodes.
	 */
	private ActionStatus getFirstError(ActionStatus node) {
		
		// If node is null return null
		if (node == null) {
			return null;
		}

		// If the node has the actual error, return the node
		if (node.status == ERROR) {
			return node;
		}

		// Else recurse
		for (ActionStatus child = node.getFirstChild(); (child != null); 
			child = child.getNextSibling()) {
			ActionStatus errorNode = getFirstError(child);
			if (errorNode != null) {
				return errorNode;
			}
		}
		return null;
	}
	
	private String buildValidationErrorData() {
		
		Writer strWriter = new StringWriter();
		try {
			buildValidationErrorData(this, strWriter);
		}
		catch (IOException ex) {
			return Messages.getString("ActionStatus.64");
		} 
		return strWriter.toString();
	}
	
	private void buildValidationErrorData(ActionStatus node, Writer strWriter)
		throws IOException {
			
		if (node == null) {
			return;
		}

		if (node.validationErrorMessageList != null) {
			strWriter.write("<HR></HR>");
			for (int x = 0; x < node.validationErrorMessageList.size(); x++) {
				String strMessage = BSUtil.encodeString((String) node.validationErrorMessageList.get(x));
				strWriter.write(new StringBuffer().append(strMessage).append("<br>").toString());
			}
		}

		// Recurse
		for (ActionStatus child = node.getFirstChild(); (child != null); 
			child = child.getNextSibling()) {
			buildValidationErrorData(child, strWriter);
		}
	}

	private String buildDebugData() {
		
		Writer strWriter = new StringWriter();
		try {
			buildDebugData(this, strWriter);
		}
		catch (IOException ex) {
			return Messages.getString("ActionStatus.67");
		} 
		return strWriter.toString();
	}
	
	private void buildDebugData(ActionStatus node, Writer strWriter)
		throws IOException {
			
		if (node == null) {
			return;
		}

		if (node.debugMessageList != null) {
			strWriter.write("<HR></HR>");
			// Each block is headed by the node's call path, for example "req/model/page".
			strWriter.write(new StringBuffer().append("<B>").append(node.getCallPath()).append("</B><br>").toString());
			for (int x = 0; x < node.debugMessageList.size(); x++) {
				String strMessage = BSUtil.encodeString((String) node.debugMessageList.get(x));
				strWriter.write(new StringBuffer().append(strMessage).append("<br>").toString());
			}
		}

		// Recurse
		for (ActionStatus child = node.getFirstChild(); (child != null); 
			child = child.getNextSibling()) {
			buildDebugData(child, strWriter);
		}
	}
	
	/**
	 * Add the actionStatus calling information to an HTML table.  If any string
	 * elements are null or empty, replace with a placeholder message.
	 * 
	 * @param table The HTMLTable to work on.
	 * @param actionStatus The current actionStatus node.
	 */
	private void addActionStatus(HTMLTable table, ActionStatus actionStatus) {
		
		if (actionStatus == null) {
			return;
		}	
		// Adds one row per node in depth-first order. The table is flat, so nesting is not visible
		// in it.
		HTMLTableRow row = table.insertRow();
		
		String strNone = new StringBuffer().append("(").append(Messages.getString("ActionStatus.73")).append(")").toString();
		String strTmp = actionStatus.getActionId();
		row.insertCell( (strTmp != null && strTmp.length() != 0) ? strTmp : strNone);
		strTmp = actionStatus.getStatusString();
		row.insertCell( (strTmp != null && strTmp.length() != 0) ? strTmp : strNone);
		strTmp = actionStatus.getMessage();
		row.insertCell( (strTmp != null && strTmp.length() != 0) ? strTmp : strNone);
		strTmp = actionStatus.getExceptionString();
		row.insertCell( (strTmp != null && strTmp.length() != 0) ? strTmp : strNone);
		
		// Recurse for children
		for (ActionStatus child = actionStatus.getFirstChild(); child != null; 
			child = child.getNextSibling()) {
			addActionStatus(table, child);
		}
	}
	
	/**
	 * Add the used model/services info to an HTML table.  If any string
	 * elements are null or empty, replace with a placeholder message.
	 * 
	 * @param table The HTMLTable to work on.
	 * @param actionStatus The current actionStatus node.
	 */
	private void addSnoopyActionStatus(HTMLTable table, ActionStatus actionStatus) {
		
		if (actionStatus == null) {
			return;
		}	
		HTMLTableRow row = table.insertRow();
		
		String strNone = new StringBuffer().append("(").append(Messages.getString("ActionStatus.76")).append(")").toString();
		String strTmp = actionStatus.getActionId();
		row.insertCell( (strTmp != null && strTmp.length() != 0) ? strTmp : strNone);
		
		// Recurse for children
		for (ActionStatus child = actionStatus.getFirstChild(); child != null; 
			child = child.getNextSibling()) {
			addSnoopyActionStatus(table, child);
		}
	}
	
	public boolean hasValidationErrors() {
		return hasValidationErrors;
	}
	
	public boolean hasDebugInfo() {
		return hasDebug;
	}
	
	/**
	 * Output starts once a node with tracing enabled is reached and continues for its whole
	 * subtree. The first node printed sets the baseline for the dot indentation.
	 */
	private void dumpActionStatus(ActionStatus node, Writer strWriter, int level, boolean bOutput, int debugRootLevel, String lastModelName) 
		throws IOException {

		if (node == null) {
			return;
		}
		// Nodes with this id prefix are skipped together with their entire subtree.
		if (node.getActionId().startsWith("_getDebugOutput_")) {
			return;
		}
		if (node.isTracingEnabled()) {
			bOutput = true;
		}
		
		// The model name is printed only when it differs from the last one seen in traversal
		// order, which includes the previous sibling's subtree.
		boolean showModelName = false;
		if (node.modelName != null) {
			if (!node.modelName.equals(lastModelName)) {
				showModelName = true;
			}
			lastModelName = node.modelName;
		}
		
		if (bOutput) {
			
			if (debugRootLevel == 0) {
				debugRootLevel = level;
			}
			
			if (showModelName) {
				strWriter.write(LogUtil.rightAlign(0, TIME_STRING_LENGTH));
				strWriter.write(LogUtil.rightAlign(0, TIME_STRING_LENGTH));
				strWriter.write("    ");
				
				for (int i = 0; i < (level - debugRootLevel); i++) {
					strWriter.write(".");
				}
				strWriter.write(new StringBuffer().append("[").append(node.modelName).append("]\n").toString());
			}

			// The first column is self time and the second is elapsed time. For example, 50
			// elapsed minus 30 spent in children gives 20. In memory mode both are differences in
			// bytes used.
			if (node.endTime > 0 && node.startTime > 0) {
				long time = (node.endTime - node.startTime);
				long totalTime = time - node.getChildrenTime();
				// Clamped at 0 because children can outlast the measured span, and in memory mode
				// the heap can shrink.
				if (totalTime < 0) {
					totalTime = 0;
				}
				strWriter.write(LogUtil.rightAlign(totalTime, TIME_STRING_LENGTH));
				strWriter.write(LogUtil.rightAlign(time, TIME_STRING_LENGTH));				
			}
			strWriter.write("    ");
			
			for (int i = 0; i < (level - debugRootLevel); i++) {
				strWriter.write(".");
			}
			strWriter.write(new StringBuffer().append(node.getActionType()).append(": ").append(node.getActionId()).toString());
			if (node.status == ERROR) {
				strWriter.write(new StringBuffer().append(Messages.getString("ActionStatus.83")).append(strStatus[node.status]).toString());
			}
			if (node.handled) {
				strWriter.write(new StringBuffer().append(Messages.getString("ActionStatus.84")).append((node.handled ? Messages.getString("ActionStatus.85") : Messages.getString("ActionStatus.86"))).toString());
			}

			String strMessage = node.getMessage();
			if (strMessage != null) {
				strWriter.write(new StringBuffer().append(Messages.getString("ActionStatus.87")).append(strMessage).toString());
			}
			if (node.getDebugMessage() != null) {
				strWriter.write(new StringBuffer().append(Messages.getString("ActionStatus.88")).append(node.getDebugMessage()).toString());
			}
			strWriter.write("\n");

			if (node.debugItems != null && node.debugItems.size() != 0) {
				for (Enumeration e = node.debugItems.elements(); e.hasMoreElements();) {
					String item = (String) e.nextElement();
					// Debug items are indented 18 characters (3 × TIME_STRING_LENGTH).
					strWriter.write(new StringBuffer().append(LogUtil.rightAlign("", (3 * TIME_STRING_LENGTH))).append(item).append("\n").toString());
				}
			}
		}

		// Recurse for children
		for (ActionStatus child = node.getFirstChild(); (child != null); 
			child = child.getNextSibling()) {
			dumpActionStatus(child, strWriter, (level+1), bOutput, debugRootLevel, lastModelName);
			
			// Carries the child's model forward so the next sibling repeats its model header only
			// when the model changes.
			if (child.modelName != null) {
				lastModelName = child.modelName;
			}
		}
	}

	/**
	 * Sums the direct children's elapsed values only. Grandchildren are already included in those.
	 */
	private long getChildrenTime() {
		long time = 0;
		for (ActionStatus child = getFirstChild(); (child != null);
				child = child.getNextSibling()) {
			time += (child.endTime - child.startTime);
		}
		return time;
	}

	/**
	 * Starts at the parent, not this node. Only nodes still at SUCCESS change status, but every
	 * ancestor's counter goes up.
	 */
	private void setParentsStatusOnError() {
		// All tree nodes containing the child are flagged with an error.
		for (ActionStatus node = parent; node != null; node = node.parent) {
			if (node.status == SUCCESS) {
				node.status = CHILD_HAS_ERROR;
			}
			node.childHasErrorCount++;
			node.hadError = true;
		}
	}

	private void setHasValidationErrors() {
		// This node and all nodes above it are flagged as having validation errors.
		for (ActionStatus node = this; node != null; node = node.parent) {
			node.hasValidationErrors = true;
		}
	}

	private void setHasDebug() {
		// This node and all nodes above it are flagged as having debug output.
		for (ActionStatus node = this; node != null; node = node.parent) {
			node.hasDebug = true;
		}
	}

	private String getCallPath() {
		StringBuffer strPath = new StringBuffer();
		for (ActionStatus node = this; node != null; node = node.parent) {
			strPath.insert(0, node.getActionId());
			
			// Add path separator unless the parent's ActionId is empty.
			if ((node.parent != null) && 
				(node.parent.getActionId().length() > 0)) {
				// No separator is added after an ancestor with an empty id, so an empty root id
				// does not produce a leading "/".
				strPath.insert(0, "/");
			}
		}
		return strPath.toString();
	}

	/**
	 * One pass removes at most one error count from each node on the path to the root.
	 */
	private void setStatusOnHandled() {
		// Remove one child error from this node and all nodes above it.
		for (ActionStatus node = this; node != null; node = node.parent) {
			if (node.childHasErrorCount > 0) {
				node.childHasErrorCount--;
			}
			if (node.status == CHILD_HAS_ERROR && node.childHasErrorCount == 0) {
				node.status = SUCCESS;
			}
		}
	}	
	
	/**
	 * When trackMemoryMode is set, the "time" is the current heap usage in bytes, so durations
	 * become memory deltas. The flag is read once when the class loads.
	 */
	private long getCurrentTime() {
		if (trackMemoryMode) {
			Runtime rt = Runtime.getRuntime();
			long total = rt.totalMemory();
			long free = rt.freeMemory();
			return (total - free);
		} 		
		return System.currentTimeMillis();
	}
}
