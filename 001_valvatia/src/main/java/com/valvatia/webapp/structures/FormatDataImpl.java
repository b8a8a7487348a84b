package com.valvatia.webapp.structures;

import com.valvatia.webapp.FormatData;

/**
 * Implementation of ServiceData member for format definition.
 */
public class FormatDataImpl extends BaseDataImpl implements FormatData
{
}
