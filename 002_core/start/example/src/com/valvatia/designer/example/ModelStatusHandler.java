package com.valvatia.designer.example;

import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;
import com.valvatia.designer.core.launching.ProjectInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;

/**
 * Answers the Model launch delegate as the designer's UI does: the project's web application, the
 * model open in the editor and the profiles to run it with. The example's project is described by
 * the valvatia.example.* settings of config.ini.
 */
public class ModelStatusHandler implements IStatusHandler {

	public Object handleStatus(IStatus status, Object source) {
		switch (status.getCode()) {
		case IModelLaunchConfigurationConstants.OK_GET_PROJECT_INFO:
			return new ProjectInfo(System.getProperty("valvatia.example.appContext"),
					System.getProperty("valvatia.example.servlet"),
					System.getProperty("valvatia.example.host"),
					System.getProperty("valvatia.example.port"));
		case IModelLaunchConfigurationConstants.OK_GET_CURRENT_MODEL:
			return System.getProperty("valvatia.example.model");
		case IModelLaunchConfigurationConstants.OK_GET_APPLIED_PROFILES:
		case IModelLaunchConfigurationConstants.OK_GET_DEFAULT_PROFILES:
			// the model is run with no profile selected
			return "";
		}
		return null;
	}
}
