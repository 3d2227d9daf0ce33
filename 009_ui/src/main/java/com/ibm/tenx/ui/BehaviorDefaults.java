package com.ibm.tenx.ui;

import com.ibm.tenx.core.i18n.Message;

import java.io.Serializable;

/**
 * Serializable holder of UI behavior settings; each field is read and written only through its
 * accessor pair, and the field initializers are the defaults.
 */
public class BehaviorDefaults implements Serializable {

  public enum RequiredFieldIdentificationStrategy {
    DO_NOT_IDENTIFY_REQUIRED_FIELDS,
    IDENTIFY_REQUIRED_FIELDS_WITH_AN_ASTERISK,
    IDENTIFY_OPTIONAL_FIELDS_WITH_A_LABEL
  }

  private boolean _appendEllipsisToActions = true;
  private boolean _displayFieldGroupSummaries;
  private boolean _displayTableSelectionCount;
  private boolean _fieldGroupExpansionMutuallyExclusive;
  private boolean _formModeViewOnRevert;
  /**
   * Defaults to marking required fields with an asterisk.
   */
  private RequiredFieldIdentificationStrategy _requiredFieldIdentificationStrategy = RequiredFieldIdentificationStrategy.IDENTIFY_REQUIRED_FIELDS_WITH_AN_ASTERISK;
  private boolean _secondaryContentEnabled;
  private boolean _displayColonsAfterFieldLabels = true;
  private Message _defaultSaveButtonText = UIMessages.SAVE_X;
  private Message _defaultCreateButtonText = UIMessages.CREATE_OBJECT;
  private Message _changesSavedText = UIMessages.CHANGES_SAVED;
  private boolean _displayAcknowledgmentAfterSave = true;
  /**
   * Defaults to 1000; the value is stored as given, without range checks.
   */
  private int _acknowledgementDelay = 1000;
  private boolean _waitUntilMouseMovesBeforeFadingOutAcknowledgements;
  private boolean _showTodayButtonOnDatePickers = false;
  /**
   * Null means the system-wide default applies, which is why this and the next field are Boolean
   * objects rather than primitives.
   */
  private Boolean _tableColumnsDraggable;
  private Boolean _tableColumnsResizable;
  /**
   * Boxed but initialised to false, so the primitive getter below cannot unbox a null unless this
   * line changes.
   */
  private Boolean _tablePreventEllipses = false;

  public void setSecondaryContentEnabled(boolean isSecondaryContentEnabled) {
    _secondaryContentEnabled = isSecondaryContentEnabled;
  }

  public boolean isSecondaryContentEnabled() {
    return _secondaryContentEnabled;
  }

  public void setFormModeViewOnRevert(boolean isFormModeViewOnRevert) {
    _formModeViewOnRevert = isFormModeViewOnRevert;
  }

  public boolean isFormModeViewOnRevert() {
    return _formModeViewOnRevert;
  }

  public void setDisplayFieldGroupSummaries(boolean displayFieldGroupSummaries) {
    _displayFieldGroupSummaries = displayFieldGroupSummaries;
  }

  public boolean shouldDisplayFieldGroupSummaries() {
    return _displayFieldGroupSummaries;
  }

  public void setRequiredFieldIdentificationStrategy(
      RequiredFieldIdentificationStrategy requiredFieldIdentificationStrategy) {
    _requiredFieldIdentificationStrategy = requiredFieldIdentificationStrategy;
  }

  public RequiredFieldIdentificationStrategy getRequiredFieldIdentificationStrategy() {
    return _requiredFieldIdentificationStrategy;
  }

  public void setAppendEllipsisToActions(boolean appendEllipsisToActions) {
    _appendEllipsisToActions = appendEllipsisToActions;
  }

  public boolean shouldAppendEllipsisToActions() {
    return _appendEllipsisToActions;
  }

  public void setFieldGroupExpansionMutuallyExclusive(boolean fieldGroupExpansionMutuallyExclusive) {
    _fieldGroupExpansionMutuallyExclusive = fieldGroupExpansionMutuallyExclusive;
  }

  public boolean isFieldGroupExpansionMutuallyExclusive() {
    return _fieldGroupExpansionMutuallyExclusive;
  }

  public void setDisplayColonsAfterFieldLabels(boolean displayColonsAfterFieldLabels) {
    _displayColonsAfterFieldLabels = displayColonsAfterFieldLabels;
  }

  public boolean shouldDisplayColonsAfterFieldLabels() {
    return _displayColonsAfterFieldLabels;
  }

  public void setDefaultSaveButtonText(Message saveButtonText) {
    _defaultSaveButtonText = saveButtonText;
  }

  public Message getDefaultSaveButtonText() {
    return _defaultSaveButtonText;
  }

  public void setDefaultCreateButtonText(Message createButtonText) {
    _defaultCreateButtonText = createButtonText;
  }

  /**
   * Getter for the create button text; the name is spelt this way and callers use it as is.
   */
  public Message getDefaulCreateButtonText() {
    return _defaultCreateButtonText;
  }

  public boolean shouldDisplayTableSelectionCount() {
    return _displayTableSelectionCount;
  }

  public void setDisplayTableSelectionCount(boolean displayTableSelectionCount) {
    _displayTableSelectionCount = displayTableSelectionCount;
  }

  public void setChangesSavedText(Message changesSavedText) {
    _changesSavedText = changesSavedText;
  }

  public Message getChangesSavedText() {
    return _changesSavedText;
  }

  /**
   * Stores into the field spelt without the middle "e"; both spellings refer to the same setting.
   */
  public void setDisplayAcknowledgementAfterSave(boolean displayAcknowledgementAfterSave) {
    _displayAcknowledgmentAfterSave = displayAcknowledgementAfterSave;
  }

  public boolean shouldDisplayAcknowledgementAfterSave() {
    return _displayAcknowledgmentAfterSave;
  }

  public void setAcknowledgementDelay(int acknowledgementDelay) {
    _acknowledgementDelay = acknowledgementDelay;
  }

  public int getAcknowledgementDelay() {
    return _acknowledgementDelay;
  }

  public void setWaitUntilMouseMovesBeforeFadingOutAcknowledgements(
      boolean waitUntilMouseMovesBeforeFadingOutAcknowledgements) {
    _waitUntilMouseMovesBeforeFadingOutAcknowledgements = waitUntilMouseMovesBeforeFadingOutAcknowledgements;
  }

  public boolean shouldWaitUntilMouseMovesBeforeFadingOutAcknowledgements() {
    return _waitUntilMouseMovesBeforeFadingOutAcknowledgements;
  }

  public void setShowTodayButtonOnDatePickers(boolean showTodayButton) {
    _showTodayButtonOnDatePickers = showTodayButton;
  }

  public boolean shouldShowTodayButtonOnDatePickers() {
    return _showTodayButtonOnDatePickers;
  }

  /**
   * @return {@code true} if users should be able to reorder table columns by dragging them to
   * different locations; {@code false} otherwise. {@code null} means use the system-wide default.
   */
  public Boolean getTableColumnsDraggable() {
    return _tableColumnsDraggable;
  }

  /**
   * @param columnsDraggable {@code true} if users should be able to reorder table columns by
   * dragging them to different locations; {@code false} otherwise. {@code null} means use the
   * system-wide default.
   */
  public void setTableColumnsDraggable(Boolean columnsDraggable) {
    _tableColumnsDraggable = columnsDraggable;
  }

  /**
   * @return {@code true} if users should be able to resize table columns by dragging the column
   * dividers to different locations; {@code false} otherwise. {@code null} means use the
   * system-wide default.
   */
  public Boolean getTableColumnsResizable() {
    return _tableColumnsResizable;
  }

  /**
   * @param columnsResizable {@code true} if users should be able to resize table columns by
   * dragging the column dividers to different locations; {@code false} otherwise. {@code null}
   * means use the system-wide default.
   */
  public void setTableColumnsResizable(Boolean columnsResizable) {
    _tableColumnsResizable = columnsResizable;
  }

  /**
   * @param prevent {@code true} to prevent ellipses on heading text of sortable columns; {@code
   * false} to allow them. Defaults to {@code false}.
   */
  public void setTableHeaderPreventEllipses(boolean prevent) {
    _tablePreventEllipses = prevent;
  }

  /**
   * @return {@code true} to prevent ellipses on heading text of sortable columns; {@code false} to
   * allow them. Defaults to {@code false}.
   */
  public boolean shouldTableHeaderPreventEllipses() {
    // Auto-unboxes the field, so a null there would throw NullPointerException.
    return _tablePreventEllipses;
  }
}
