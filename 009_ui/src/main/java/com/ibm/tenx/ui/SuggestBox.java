package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ComparatorSupport;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.HasValueChangedMode;
import com.ibm.tenx.ui.event.KeyPressedListener;
import com.ibm.tenx.ui.form.field.AbstractFieldEditor;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.misc.KeyCode;
import com.ibm.tenx.ui.misc.KeyPressedSupport;
import com.ibm.tenx.ui.misc.ValueChangedMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A field editor for selecting one item from a collection of items. As the
 * user types, matching suggestions are shown in a popup list. Suggestions are
 * either added explicitly or, when fetched on demand, supplied by
 * {@link #getSuggestions(String)} and filtered by the similarity algorithm.
 * <p>
 * This class must be extended to map values to keys and keys back to values.
 * </p>
 * 
 * @see #getKey(Object)
 * @see #findByKey(String)
 * 
 */
public abstract class SuggestBox<T> extends AbstractFieldEditor<T> implements HasValueChangedMode, HasItems<T>
{
  /*
   * Suggestion sorting algorithms.
   */
  public static enum SuggestionSortStrategy
  {
    SIMILARITY, ALPHABETICALLY
  };

  /*
   * Suggestions keyed by suggestion key.
   */
  private Map<String, Suggestion> _suggestionsByKey = new HashMap<String, Suggestion>();

  /*
   * Suggestions keyed by item.
   */
  protected Map<T, Suggestion> _suggestionsByItem = new HashMap<T, Suggestion>();

  /*
   * Comparator use for sorting suggestions. Alphabetical is default.
   */
  private Comparator<Candidate> _comparator = new AlphabeticalComparator();

  /*
   * Suggestion algorithm to use when looking for suggestions.
   */
  private SimilarityAlgorithm _similarityAlgorithm = SimilarityAlgorithm.STARTS_WITH;

  /*
   * Similarity threshold a suggestion must exceed to be included.
   */
  private double _similarityThreshold = 0;

  /**
   * Dispatches key pressed events to the registered listeners.
   */
  private KeyPressedSupport _keyPressedSupport;

  /**
   * Flag indicating whether the value-changed event should be ignored.
   */
  private boolean _ignoreValueChanged = true;

  /**
   * The keys of removed suggestions.
   */
  private Set<String> _removedSuggestionKeys = new LinkedHashSet<String>();

  /**
   * Constructs a SuggestBox.
   * 
   * @param fetchSuggestionsOnDemand
   *          If suggestions should be generated on demand, or added
   *          explicitly.
   * 
   * @see #getSuggestions(String)
   * @see #addSuggestion(Suggestion)
   * @see #addSuggestion(Suggestion, Object)
   * @see #setSuggestions(Collection)
   * @see #removeSuggestion(Suggestion)
   */
  public SuggestBox(boolean fetchSuggestionsOnDemand)
  {
    this(fetchSuggestionsOnDemand, null);
  }

  /**
   * Constructs a SuggestBox.
   * 
   * @param fetchSuggestionsOnDemand
   *          If suggestions should be generated on demand, or added
   *          explicitly.
   * @param placeholder
   *          the placeholder
   * 
   * @see #getSuggestions(String)
   * @see #addSuggestion(Suggestion)
   * @see #addSuggestion(Suggestion, Object)
   * @see #setSuggestions(Collection)
   * @see #removeSuggestion(Suggestion)
   */
  public SuggestBox(boolean fetchSuggestionsOnDemand, Object placeholder)
  {
    super(false);
    setFetchSuggestionsOnDemand(fetchSuggestionsOnDemand);
    // Defaults: at most 10 suggestions, optimized updates, and suggestions shown on click.
    setMaxSuggestions(10);
    setOptimizeUpdates(true);
    setShowSuggestionsOnClick(true);
    setStyle(Style.SUGGEST_BOX);
    addStyle(Style.TEXT_BOX);
    // The concrete subclass name is added as a style, so each subclass can be styled on its own.
    addStyle(getClass().getSimpleName());
    if (placeholder != null)
    {
      setPlaceholder(placeholder);
    }
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.SUGGEST_BOX;
  }

  /**
   * Set the component that the suggest panel is displayed relative to.
   * 
   * @param popupRelativeTo
   *          the component, or null to clear it
   */
  public void setPopupRelativeTo(Component popupRelativeTo)
  {
    // The component is passed by id. Null clears the setting.
    if (popupRelativeTo == null)
    {
      setMisc("popupRelativeTo", null);
    }
    else
    {
      setMisc("popupRelativeTo", popupRelativeTo.getId());
    }
  }

  @Override
  protected void set(Property property, Object newValue, boolean trackChanges, boolean force)
  {
    // Capture the old value before super.set, because valueChanged replaces _value. The comparison
    // below needs the value as it was before this call.
    Object oldValue = _value;
    super.set(property, newValue, trackChanges, force);

    if (property == Property.VALUE)
    {
      valueChanged(newValue, trackChanges);
      // When the value is set without change tracking and the resolved value differs from the old
      // one, the next VALUE_CHANGED event is allowed through once.
      if (!trackChanges && !ObjectUtil.equals(oldValue, _value))
      {
        // programatically changed the value, don't ignore the
        // following value-changed event
        _ignoreValueChanged = false;
      }
    }
    else if (property == Property.TEXT)
    {
      textChanged(newValue);
    }
  }

  @Override
  public void fireEvent(ComponentEvent e)
  {
    switch (e.getType())
    {
    case KEY_PRESSED:
      if (_keyPressedSupport != null)
      {
        _keyPressedSupport.fireKeyPressed(e);
      }
      break;
    case VALUE_CHANGED:
      // A VALUE_CHANGED event fires listeners only when a preceding untracked value change cleared
      // the flag. The flag is reset right after, so each such change produces at most one event.
      if (!_ignoreValueChanged)
      {
        fireValueChanged();
        _ignoreValueChanged = true;
      }
      break;
    default:
      super.fireEvent(e);
      break;
    }
  }

  private void textChanged(Object newValue)
  {
    if (shouldFetchSuggestionsOnDemand())
    {
      // Prepare a list of items, sorted by entered text similarity.
      String textEntered = StringUtil.toString(newValue);
      if (textEntered == null)
      {
        textEntered = "";
      }
      // Empty text produces a suggestion list only when suggestions are shown on click. Otherwise
      // the item list stays as it was.
      if (textEntered.length() > 0 || shouldShowSuggestionsOnClick())
      {
        List<SuggestItem> items = new ArrayList<SuggestItem>();
        // The entered text is lowercased here. CONTAINS and STARTS_WITH compare it against
        // lowercased popup text, so those matches ignore case.
        for (Suggestion suggestion : getBestSuggestions(textEntered.toLowerCase()))
        {
          items.add(new SuggestItem(suggestion));
        }

        set(Property.ITEMS, items);
      }
    }
  }

  private void valueChanged(Object newValue, boolean trackChanges)
  {
    String key = (String)newValue;

    // Clear the value first so that a null key leaves the field empty rather than keeping the
    // previous value.
    _value = null;
    if (key != null)
    {
      // The key maps back to the value of the selected suggestion.
      _value = findByKey(key);
      if (_value == null)
      {
        // findByKey must resolve every key the component sends back. A null result is an error,
        // not an empty selection.
        throw new BaseRuntimeException(getClass() + ".findByKey(\"" + key + "\") returns null!");
      }
    }

    if (_value == null)
    {
      // A null value clears the text only when changes are tracked. An untracked null leaves the
      // typed text as it is.
      if (trackChanges)
      {
        set(Property.TEXT, null);
      }
    }
    else
    {
      set(Property.TEXT, getTextBoxValue(key, _value));
    }
  }

  @Override
  public void setValue(T value)
  {
    String key = null;
    String text = null;

    if (value != null)
    {
      try
      {
        // getKey may throw for some values. A Suggestion value then falls back to its own key. Any
        // other value keeps a null key, so getTextBoxValue finds no registered suggestion and uses
        // value.toString().
        key = getKey(value);
      }
      catch (RuntimeException e)
      {
        // Fall back to the suggestion's own key if getKey fails.
        if (value instanceof Suggestion)
        {
          key = ((Suggestion)value).getKey();
        }
      }
      text = getTextBoxValue(key, value);
    }

    // Calls super.set directly, bypassing this class's override, so valueChanged and textChanged
    // do not run. _value is assigned last because nothing else sets it on this path.
    super.set(Property.VALUE, key, true, false);
    super.set(Property.TEXT, text, true, false);
    _value = value;
  }

  @Override
  public T getValue()
  {
    return _value;
  }

  /**
   * Gets the text in the text editor of the suggest box.
   * 
   * @return the text in the text editor
   */
  public String getText()
  {
    return (String)get(Property.TEXT);
  }

  /**
   * Sets the delay between one user input and the resulting value change
   * event. Default delay is 300 millis. Negative values are treated as 0.
   * 
   * @param valueChangedDelay
   *          the delay in milliseconds
   * @see #setValueChangedMode(ValueChangedMode)
   */
  @Override
  public void setValueChangedDelay(int valueChangedDelay)
  {
    // A negative delay is clamped to 0 before it is stored.
    if (valueChangedDelay < 0)
    {
      valueChangedDelay = 0;
    }

    set(Property.VALUE_CHANGED_DELAY, valueChangedDelay);
  }

  /**
   * Get the delay between one user input and the resulting value change event.
   * Default delay is 300 millis.
   * 
   * @return the delay in milliseconds
   */
  @Override
  public int getValueChangedDelay()
  {
    Integer valueChangedDelay = (Integer)get(Property.VALUE_CHANGED_DELAY);
    if (valueChangedDelay == null)
    {
      // Falls back to 300 ms while no delay has been set.
      valueChangedDelay = 300;
    }
    return valueChangedDelay;
  }

  @Override
  public void setValueChangedMode(ValueChangedMode valueChangedMode)
  {
    set(Property.VALUE_CHANGED_MODE, valueChangedMode);
  }

  @Override
  public ValueChangedMode getValueChangedMode()
  {
    ValueChangedMode mode = (ValueChangedMode)get(Property.VALUE_CHANGED_MODE);
    if (mode == null)
    {
      // AFTER_DELAY applies while no mode has been set.
      mode = ValueChangedMode.AFTER_DELAY;
    }
    return mode;
  }

  /**
   * Sets the maximum number of suggestions shown to users.
   * 
   * @param maxSuggestions
   *          The maximum.
   */
  public void setMaxSuggestions(int maxSuggestions)
  {
    set(Property.MAX_SUGGESTIONS, maxSuggestions);
  }

  /**
   * Gets the maximum number of suggestions shown to users.
   * 
   * @return The maximum.
   */
  public int getMaxSuggestions()
  {
    return getInt(Property.MAX_SUGGESTIONS);
  }

  public void setSimilarityThreshold(double similarityThreshold)
  {
    _similarityThreshold = similarityThreshold;
  }

  public double getSimilarityThreshold()
  {
    return _similarityThreshold;
  }

  public void setSimilarityAlgorithm(SimilarityAlgorithm algorithm)
  {
    _similarityAlgorithm = algorithm;
    // Only CONTAINS is sent as CONTAINS. Every other algorithm, including FUZZY, is sent to the
    // component as STARTS_WITH.
    if (algorithm == SimilarityAlgorithm.CONTAINS)
    {
      set(Property.ALGORITHM, "CONTAINS");
    }
    else
    {
      set(Property.ALGORITHM, "STARTS_WITH");
    }
  }

  public SimilarityAlgorithm getSimilarityAlgorithm()
  {
    return _similarityAlgorithm;
  }

  /**
   * Sets how suggestions are retrieved: on demand as the user types, through
   * {@link #getSuggestions(String)}, or added explicitly.
   * 
   * @param fetchSuggestionsOnDemand
   *          True if suggestions should be fetched on-demand.
   */
  private void setFetchSuggestionsOnDemand(boolean fetchSuggestionsOnDemand)
  {
    set(Property.FETCH_SUGGESTIONS_ON_DEMAND, fetchSuggestionsOnDemand);
  }

  /**
   * Gets how suggestions are retrieved.
   * 
   * @return True if suggestions should be fetched on-demand, otherwise false.
   */
  public boolean shouldFetchSuggestionsOnDemand()
  {
    return getBoolean(Property.FETCH_SUGGESTIONS_ON_DEMAND);
  }

  /**
   * Sets the algorithm to use for sorting suggestions. Suggestions are sorted
   * alphabetically by default.
   * 
   * @param sortStrategy
   *          The sort strategy.
   */
  public void setSuggestionSortStrategy(SuggestionSortStrategy sortStrategy)
  {
    // A null sortStrategy makes the switch throw a NullPointerException.
    switch (sortStrategy)
    {
    case ALPHABETICALLY:
      _comparator = new AlphabeticalComparator();
      break;
    case SIMILARITY:
      _comparator = new SimilarityComparator();
      break;
    default:
      // Only reached for a constant with no case above.
      throw new BaseRuntimeException();
    }
  }

  /**
   * @param textEntered
   *          The text entered by the user.
   * @return The best matching suggestions, at most {@link #getMaxSuggestions()}.
   */
  private List<Suggestion> getBestSuggestions(String textEntered)
  {
    List<Candidate> candidates = new ArrayList<Candidate>();
    int textLength = textEntered.length();
    for (Suggestion suggestion : getSuggestions(textEntered))
    {
      // In on-demand mode getSuggestions may keep returning removed suggestions, so their keys are
      // filtered out here.
      if (!_removedSuggestionKeys.contains(suggestion.getKey()))
      {
        double similarity = _similarityAlgorithm.getSimilarity(textEntered, suggestion);
        // Empty text keeps every suggestion regardless of score. Otherwise the similarity must be
        // strictly greater than the threshold. With the default threshold of 0, a CONTAINS or
        // STARTS_WITH score of 0.0 is dropped and 1.0 is kept.
        if (textLength == 0 || similarity > _similarityThreshold)
        {
          candidates.add(new Candidate(suggestion, similarity));
        }
      }
    }

    // Sorting happens before trimming, so the maximum keeps the first entries in comparator order.
    // For example, 25 candidates with a maximum of 10 keep the 10 that sort first.
    Collections.sort(candidates, _comparator);

    // Trim the list of candidates to the maximum allowable.
    if (candidates.size() > getMaxSuggestions())
    {
      // subList is a view of the sorted list. It is copied into a new list below.
      candidates = candidates.subList(0, getMaxSuggestions());
    }

    List<Suggestion> suggestions = new ArrayList<Suggestion>();
    for (Candidate candidate : candidates)
    {
      suggestions.add(candidate._suggestion);
    }

    return suggestions;
  }

  /**
   * Gets suggestions to use in {@link #getBestSuggestions(String)}. This
   * method should be overridden if suggestions are provided on demand.
   * 
   * @param textEntered
   *          The text upon which to perform the suggestion search.
   * @return A collection of suggestions.
   * @see #setFetchSuggestionsOnDemand(boolean)
   */
  protected Collection<? extends Suggestion> getSuggestions(String textEntered)
  {
    return _suggestionsByKey.values();
  }

  /**
   * Adds a suggestion to the suggestion box. The suggestion's popup panel text
   * will be used as default.
   * 
   * @param suggestion
   *          The suggestion.
   */
  public void addSuggestion(Suggestion suggestion)
  {
    addSuggestion(suggestion, null);
  }

  /**
   * Adds a suggestion to the suggestion box.
   * 
   * @param suggestion
   *          The suggestion.
   * @param displayValue
   *          The text shown in the popup panel instead of the suggestion's
   *          own, or null.
   */
  public void addSuggestion(Suggestion suggestion, Object displayValue)
  {
    SuggestItem suggestItem = new SuggestItem(suggestion);
    if (displayValue != null)
    {
      suggestItem.setPopupPanelText(displayValue);
    }
    // In on-demand mode ITEMS is rebuilt from the entered text, so the item is not sent now. The
    // key map is updated in both modes.
    if (!shouldFetchSuggestionsOnDemand())
    {
      addElement(Property.ITEMS, suggestItem);
    }
    _suggestionsByKey.put(suggestion.getKey(), suggestion);
    // Re-adding a suggestion undoes an earlier removal, so on-demand results include it again.
    _removedSuggestionKeys.remove(suggestion.getKey());
  }

  /**
   * Gets the number of suggestions in this suggest box.
   * 
   * @return The number of suggestions.
   */
  public int getSuggestionCount()
  {
    List<?> suggestions = getList(Property.ITEMS);
    if (suggestions == null)
    {
      return 0;
    }
    return suggestions.size();
  }

  /**
   * Gets all suggestions added to the suggest box.
   * 
   * @return The suggestions.
   */
  public Collection<Suggestion> getSuggestions()
  {
    List<Suggestion> suggestions = new ArrayList<Suggestion>();
    List<?> suggestItems = getList(Property.ITEMS);

    if (suggestItems != null)
    {
      for (Object suggestItem : suggestItems)
      {
        String key = ((SuggestItem)suggestItem).getKey();
        // If no suggestion is registered under the item's key, the entry added here is null.
        suggestions.add(_suggestionsByKey.get(key));
      }
    }
    return suggestions;
  }

  /**
   * Removes a suggestion from the suggestion box.
   * 
   * @param suggestion
   *          The suggestion.
   */
  public void removeSuggestion(Suggestion suggestion)
  {
    String keyToRemove = suggestion.getKey();
    _suggestionsByKey.remove(keyToRemove);

    List<?> suggestItems = getList(Property.ITEMS);
    if (suggestItems != null)
    {
      for (Object suggestItem : suggestItems)
      {
        // Only the first item with a matching key is removed.
        if (((SuggestItem)suggestItem).getKey().equals(keyToRemove))
        {
          removeElement(Property.ITEMS, suggestItem);
          break;
        }
      }
    }

    if (shouldFetchSuggestionsOnDemand())
    {
      // The removed key is remembered only in on-demand mode, where getSuggestions could otherwise
      // return the suggestion again. The set is cleared by removeAllSuggestions and
      // removeAllItems.
      _removedSuggestionKeys.add(keyToRemove);
    }

    // The value is cleared when its key equals the removed key.
    if (ObjectUtil.equals(keyToRemove, get(Property.VALUE)))
    {
      setValue(null);
    }
  }

  /**
   * Removes all suggestions from the suggest box.
   */
  public void removeAllSuggestions()
  {
    // Items, the key map and the removed keys are cleared before the value is reset, so the null
    // value finds no stale suggestion.
    removeAll(Property.ITEMS);
    _suggestionsByKey.clear();
    _removedSuggestionKeys.clear();
    setValue(null);
  }

  /**
   * Sets the suggestions.
   * <p>
   * Any suggestions already in the suggest box are removed.
   * </p>
   * 
   * @param suggestions
   *          The suggestions.
   */
  public void setSuggestions(Collection<Suggestion> suggestions)
  {
    removeAllSuggestions();
    if (suggestions != null)
    {
      for (Suggestion suggestion : suggestions)
      {
        addSuggestion(suggestion);
      }
    }
  }

  /**
   * Gets the display value associated with the suggestion.
   * 
   * @param suggestion
   *          The suggestion.
   * @return The value.
   */
  public String getDisplayValue(Suggestion suggestion)
  {
    return suggestion.getPopupPanelText();
  }

  /**
   * Gets the text shown in the text box for a value. Uses the text box text
   * of the suggestion registered under the key, otherwise the value's string
   * form.
   * 
   * @param key
   *          Derived from the value or the suggestion text.
   * @param value
   *          The backing value.
   * @return The text to display in the text box.
   */
  protected String getTextBoxValue(String key, T value)
  {
    Suggestion suggestion = _suggestionsByKey.get(key);
    if (suggestion != null)
    {
      return suggestion.getTextBoxText();
    }
    return value.toString();
  }

  @Override
  public void addItem(T item)
  {
    addItem(item, null);
  }

  @Override
  public void addItem(T item, Object popupPanelText)
  {
    addItem(item, popupPanelText, null);
  }

  public void addItem(T item, Object popupPanelText, Object textBoxText)
  {
    // Removing first means re-adding an item replaces its old suggestion instead of leaving two
    // entries.
    removeItem(item);
    addSuggestion(createSuggestion(item, popupPanelText, textBoxText));
  }

  @Override
  public void removeItem(T item)
  {
    Suggestion suggestion = _suggestionsByItem.get(item);
    if (suggestion != null)
    {
      removeSuggestion(suggestion);
    }
    // The item mapping is dropped even when no suggestion was registered for it.
    _suggestionsByItem.remove(item);
  }

  @Override
  public void setItems(Collection<T> items)
  {
    List<Suggestion> suggestions = new ArrayList<Suggestion>();
    // A null collection throws here.
    for (T item : items)
    {
      suggestions.add(createSuggestion(item, null, null));
    }
    setSuggestions(suggestions);
  }

  @Override
  public String getFormattedItemValue(T item)
  {
    Suggestion suggestion = _suggestionsByItem.get(item);
    if (suggestion == null)
    {
      // For items not added via addItem, the suggestion is looked up by the item's key instead.
      String key = getKey(item);
      suggestion = _suggestionsByKey.get(key);
    }
    if (suggestion == null)
    {
      return item.toString();
    }
    return suggestion.getTextBoxText();
  }

  @Override
  public T getItem(int index)
  {
    // Access by index is never supported by this class.
    throw new UnsupportedOperationException("DefaultSuggestBox does not support access to items by index.");
  }

  @Override
  public Collection<T> getItems()
  {
    // This returns the live key set of the item map, so it reflects later adds and removes.
    return _suggestionsByItem.keySet();
  }

  @Override
  public void removeAllItems()
  {
    // The item map is cleared before the suggestions are removed, so removeAllSuggestions runs
    // with no item mappings left.
    _suggestionsByItem.clear();
    _removedSuggestionKeys.clear();
    removeAllSuggestions();
  }

  @Override
  public int getItemCount()
  {
    return getSuggestionCount();
  }

  public Suggestion getSuggestion(T item)
  {
    Suggestion suggestion = _suggestionsByItem.get(item);
    if (suggestion == null)
    {
      throw new BaseRuntimeException("Suggestion for " + item + " not found!  Did you add it via addItem?");
    }
    return suggestion;
  }

  private Suggestion createSuggestion(T item, Object popupPanelText, Object textBoxText)
  {
    Suggestion suggestion = null;
    // An item that is already a Suggestion is used as is, so its own key and texts apply. The
    // popup and text box arguments are then ignored.
    if (item instanceof Suggestion)
    {
      suggestion = (Suggestion)item;
    }
    else
    {
      suggestion = new DefaultSuggestion<T>(item, popupPanelText, textBoxText);
    }
    _suggestionsByItem.put(item, suggestion);
    return suggestion;
  }

  public void addEnterKeyListener(KeyPressedListener l)
  {
    addKeyPressedListener(l, KeyCode.ENTER);
  }

  public void addKeyPressedListener(KeyPressedListener l, KeyCode... keyCodes)
  {
    addListener(EventType.KEY_PRESSED, l);
    if (_keyPressedSupport == null)
    {
      // Created lazily on first registration. fireEvent skips KEY_PRESSED events while it is null.
      _keyPressedSupport = new KeyPressedSupport(this);
    }
    _keyPressedSupport.registerListener(l, keyCodes);
  }

  public void removeKeyPressedListener(KeyPressedListener l)
  {
    removeListener(EventType.KEY_PRESSED, l);
    if (_keyPressedSupport != null)
    {
      _keyPressedSupport.deregisterListener(l);
    }
  }

  public Collection<KeyCode> getEnabledKeyCodes()
  {
    if (_keyPressedSupport == null)
    {
      // With no listeners registered, a new empty list is returned on every call.
      return new ArrayList<KeyCode>(0);
    }
    return _keyPressedSupport.getEnabledKeyCodes();
  }

  public void setShowSuggestionsOnClick(boolean showSuggestionsOnClick)
  {
    set(Property.SHOW_SUGGESTIONS_ON_CLICK, showSuggestionsOnClick);
  }

  public boolean shouldShowSuggestionsOnClick()
  {
    return getBoolean(Property.SHOW_SUGGESTIONS_ON_CLICK);
  }

  /*
   * Tells this SuggestBox that it contains HTML
   */
  public void setContainsHTML(boolean containsHTML)
  {
    set(Property.CONTAINS_HTML, containsHTML);
  }

  /*
   * Whether this SuggestBox contains HTML
   */
  public boolean containsHTML()
  {
    return getBoolean(Property.CONTAINS_HTML);
  }

  /**
   * Algorithms for determining similarity of the entered text to a
   * suggestion.
   */
  public interface SimilarityAlgorithm extends Serializable
  {
    public static final SimilarityAlgorithm CONTAINS = new ContainsSimilarityAlgorithm();

    public static final SimilarityAlgorithm FUZZY = new FuzzySimilarityAlgorithm();

    public static final SimilarityAlgorithm STARTS_WITH = new StartsWithSimilarityAlgorithm();

    public double getSimilarity(String textEntered, Suggestion suggestion);
  }

  // -------------------------------------------------------------
  // Abstract methods
  // -------------------------------------------------------------

  /**
   * Gets the key uniquely identifying a value. The key is used to map a
   * suggestion back to an instance of T.
   * 
   * @param value
   *          The value.
   * @return A key uniquely identifying the object of the specified value.
   * @see #getTextBoxValue(String, Object)
   */
  public abstract String getKey(T value);

  /**
   * Get the backing value associated with the suggestion key. To derive T from
   * the key implementors might:
   * <ol>
   * <li>Extract T from the key via type-specific code.</li>
   * <li>Use the key to perform a database lookup to retrieve an instance of
   * T.</li>
   * <li>Perform an in-memory lookup to retrieve the instance.</li>
   * </ol>
   * 
   * @param key
   *          The key to derive a value for.
   * @return The value represented by this key.
   * @see #getTextBoxValue(String, Object)
   */
  public abstract T findByKey(String key);

  // -------------------------------------------------------------
  // Inner Classes
  // -------------------------------------------------------------

  /**
   * A suggestion shown by a suggest box. It links a unique key with the text
   * shown in the popup list and the text put in the text box when the
   * suggestion is selected.
   */
  public interface Suggestion extends Serializable
  {
    /**
     * Gets the key of the suggestion, a unique attribute identifying it.
     * 
     * @return The key for the value.
     * @see #getTextBoxText()
     */
    public String getKey();

    /**
     * Gets the text shown to a user for the suggestion in the popup list of
     * choices.
     * 
     * @return The textual value of the suggestion.
     * @see #getTextBoxText()
     */
    public String getPopupPanelText();

    /**
     * Gets the text put in the text box when the suggestion is selected.
     * 
     * @return The textual value of the value.
     * @see #getPopupPanelText()
     */
    public String getTextBoxText();
  }

  /*
   * A wrapper for a suggestion that holds additional attributes that are used
   * in sorting.
   */
  private static final class Candidate
  {
    /*
     * The suggestion that matches to some degree to the value entered by the
     * user. Implementors of the similarity algorithm determine that criteria.
     */
    private Suggestion _suggestion;

    /*
     * A number denoting how closely the suggestion matches the string entered
     * by a user. A higher number indicates a higher degree of similarity.
     */
    private Double _similarity;

    private Candidate(Suggestion suggestion, double similarity)
    {
      _suggestion = suggestion;
      _similarity = similarity;
    }
  }

  /*
   * Wraps Suggestion instances and bridges the gap between serialization and the
   * implementation-specific instances of Suggestion.
   */
  private static final class SuggestItem extends NonVisualComponent
  {
    /*
     * @param suggestion The suggestion whose attributes will be serialized over
     * the wire.
     */
    private SuggestItem(Suggestion suggestion)
    {
      set(Property.KEY, suggestion.getKey());
      set(Property.TEXT, suggestion.getPopupPanelText());
      String altText = suggestion.getTextBoxText();
      set(Property.ALTERNATIVE_TEXT, altText);
    }

    private void setPopupPanelText(Object text)
    {
      set(Property.TEXT, StringUtil.toString(text));
    }

    /*
     * Gets the key of this suggestion.
     * 
     * @return The key.
     */
    private String getKey()
    {
      return getString(Property.KEY);
    }
  }

  /*
   * Sorts candidates by similarity.
   */
  private static final class SimilarityComparator implements Comparator<Candidate>
  {
    /*
     * Always provides a descending sort on similarity.
     */
    public int compare(Candidate c1, Candidate c2)
    {
      // Null candidates are treated as equal.
      if (c1 == null || c2 == null)
      {
        // Null candidates compare as equal, so they keep their relative order in the stable sort.
        return 0;
      }

      // Sort in descending order -- largest similarity to smallest
      // similarity.
      return -1 * c1._similarity.compareTo(c2._similarity);
    }
  }

  private static final class AlphabeticalComparator extends ComparatorSupport implements Comparator<Candidate>
  {
    /*
     * Always provides a alphabetical sort on popupPanelText.
     */
    public int compare(Candidate c1, Candidate c2)
    {
      // Null candidates are treated as equal.
      if (c1 == null || c2 == null)
      {
        return 0;
      }

      // Sorting is by popup text, not by similarity, so the threshold filters and the order
      // ignores the score.
      return compair(c1._suggestion.getPopupPanelText(), c2._suggestion.getPopupPanelText());
    }
  }

  private static final class ContainsSimilarityAlgorithm implements SimilarityAlgorithm
  {
    public double getSimilarity(String textEntered, Suggestion suggestion)
    {
      // The similarity score can only be 1 or 0,
      // either there is a match or there isn't.
      if (suggestion.getPopupPanelText().toLowerCase().indexOf(textEntered) != -1)
      {
        return 1.0;
      }
      return 0.0;
    }
  }

  private static final class FuzzySimilarityAlgorithm implements SimilarityAlgorithm
  {
    public double getSimilarity(String textEntered, Suggestion suggestion)
    {
      // Unlike the other algorithms, the popup text is passed here without lowercasing.
      return StringUtil.compareSimilarity(suggestion.getPopupPanelText(), textEntered);
    }
  }

  private static final class StartsWithSimilarityAlgorithm implements SimilarityAlgorithm
  {
    public double getSimilarity(String textEntered, Suggestion suggestion)
    {
      // The similarity score can only be 1 or 0,
      // either there is a match or there isn't.
      if (suggestion.getPopupPanelText().toLowerCase().startsWith(textEntered))
      {
        return 1.0;
      }
      return 0.0;
    }
  }

  /**
   * Default implementation of Suggestion that just wraps an item of type T.
   */
  public static final class DefaultSuggestion<T> implements Suggestion
  {
    private T _item;

    private String _popupPanelText;

    private String _textBoxText;

    public DefaultSuggestion(T item)
    {
      this(item, null);
    }

    public DefaultSuggestion(T item, Object popupPanelText)
    {
      this(item, popupPanelText, null);
    }

    public DefaultSuggestion(T item, Object popupPanelText, Object textBoxText)
    {
      _item = item;

      if (popupPanelText == null)
      {
        // A missing popup or text box text defaults to the item's toString(), so the item must not
        // be null.
        popupPanelText = _item.toString();
      }

      if (textBoxText == null)
      {
        textBoxText = _item.toString();
      }

      _popupPanelText = StringUtil.toString(popupPanelText, true, false, true);
      _textBoxText = StringUtil.toString(textBoxText, true, false, true);
    }

    public T getItem()
    {
      return _item;
    }

    public String getKey()
    {
      // The key comes from the item's identity hash, not from equals. Two equal but distinct items
      // get separate keys, and the key is stable only for the same instance.
      return "" + System.identityHashCode(_item);
    }

    public String getPopupPanelText()
    {
      return _popupPanelText;
    }

    public String getTextBoxText()
    {
      return _textBoxText;
    }

    @Override
    public String toString()
    {
      // Shows key, popup text and text box text, separated by commas.
      return getKey() + ", " + _popupPanelText + ", " + getTextBoxText();
    }
  }
}
