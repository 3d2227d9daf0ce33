/*
 * Arranges child components into regions named by an enum, reading each child's region from layout
 * data of a type the subclass supplies. add resolves or infers that layout data, enforces a
 * per-region component limit, may wrap the child in a ScrollPanel or MarginPanel, and records an
 * entry for both the child and its wrapper in an identity map. The remove, indexOf and replace
 * overrides consult that map, so callers can keep using the original child while the panel
 * actually holds the wrapper. The _replacing flag is raised around replacement work so the
 * regionComponentRemoved hook can tell a replacement from a plain removal.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.misc.EffectTechnique;
import com.ibm.tenx.ui.misc.EffectType;
import com.ibm.tenx.ui.misc.MarginPanel;
import com.ibm.tenx.ui.misc.RegionLayoutData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public abstract class RegionPanel<R extends Enum<R>, T extends RegionLayoutData<R>> extends AbsolutePanel {
	/**
	 * Per-region settings; a region with no entry behaves as limit 1 with the default wrapping
	 * rule.
	 */
	private Map<R, RegionInfo> _regionInfoLookup;
	/**
	 * Region used by inferLayoutData for children added without layout data, and by the default
	 * wrapping rule; may be null.
	 */
	private R _mainRegion;

	/**
	 * Keyed by identity, with an entry for every child added through add or addInternal; a wrapped
	 * child and its wrapper each get their own entry, pointing at the other.
	 */
	private IdentityHashMap<Component, ChildInfo> _childInfoLookup;

	/**
	 * True only while replaceRegionComponents removes old children or replace swaps one; it is
	 * passed as the replacing argument of regionComponentRemoved.
	 */
	private boolean _replacing;

	protected RegionPanel() {
		this(null);
	}

	protected RegionPanel(R mainRegion) {
		_regionInfoLookup = new HashMap<R, RegionInfo>();
		_childInfoLookup = new IdentityHashMap<Component, ChildInfo>();
		_mainRegion = mainRegion;
		_replacing = false;
	}

	protected abstract Class<R> getRegionEnumClass();

	protected abstract Class<T> getLayoutDataClass();

	/**
	 * Must return an instance of the getLayoutDataClass type for the region; add and
	 * replaceRegionComponents call it for children and for wrappers.
	 */
	protected abstract T createLayoutData(R region);

	/**
	 * Ignores the child and index: returns main-region layout data, or null when no main region is
	 * set, which makes add throw.
	 */
	protected T inferLayoutData(Component child, int index) {
		return _mainRegion == null ? null : (T) createLayoutData(_mainRegion);
	}

	protected R getMainRegion() {
		return _mainRegion;
	}

	protected void setMainRegion(R region) {
		_mainRegion = region;
	}

	/**
	 * Creates the region's settings entry on demand; negative limits are stored as -1, meaning no
	 * limit, and 0 forbids any child.
	 */
	protected void setRegionComponentLimit(R region, int limit) {
		RegionInfo info = _regionInfoLookup.get(region);
		if (info == null) {
			info = new RegionInfo();
			_regionInfoLookup.put(region, info);
		}

		info.setComponentLimit(limit);
	}

	/**
	 * Regions never configured report 1, so by default each region accepts a single component.
	 */
	protected int getRegionComponentLimit(R region) {
		RegionInfo info = _regionInfoLookup.get(region);

		if (info == null) {
			return 1;
		} else {
			return info.getComponentLimit();
		}
	}

	protected void setRegionWrapping(R region, boolean wrapping) {
		RegionInfo info = _regionInfoLookup.get(region);
		if (info == null) {
			info = new RegionInfo();
			_regionInfoLookup.put(region, info);
		}

		info.setWrapping(wrapping);
	}

	/**
	 * An explicit setting wins; otherwise only the main region wraps, and only when its limit is
	 * exactly 1. Example: the main region with no settings has limit 1 and wraps, while any other
	 * region, or the main region with limit 3, does not.
	 */
	protected boolean isRegionWrapping(R region) {
		RegionInfo info = _regionInfoLookup.get(region);
		if (info == null || info.isWrapping() == null) {
			int limit = getRegionComponentLimit(region);
			return limit == 1 && region != null && region == _mainRegion;
		} else {
			return info.isWrapping();
		}
	}

	/**
	 * This method is NOT recursive!
	 */
	public List<Component> getComponents(R region) {
		return getComponents(region, false);
	}

	/**
	 * Matches direct children by region identity, skipping those whose layout data is not the
	 * subclass type. A wrapped child is found through its wrapper, which carries its own layout
	 * data for the region; when recursive is set, each match is followed by its descendants.
	 */
	public List<Component> getComponents(R region, boolean recursive) {
		List<Component> children = getComponents();
		List<Component> result = new LinkedList<>();

		if (children == null) {
			return result;
		}

		Class<T> layoutDataClass = getLayoutDataClass();

		for (Component child : children) {
			LayoutData ld = child.getLayoutData();

			if (!layoutDataClass.isInstance(ld)) {
				continue;
			}

			RegionLayoutData rld = (RegionLayoutData) ld;
			if (rld.getRegion() != region) {
				continue;
			}

			result.add(child);

			if (recursive) {
				List<Component> descendants = child.getComponents(true);

				if (descendants != null) {
					result.addAll(descendants);
				}
			}
		}

		return result;
	}

	/**
	 * Counts only direct children, so a wrapper and its wrapped child count once; children added
	 * through addInternal never match because they cannot carry the subclass layout data.
	 */
	public int getComponentCount(R region) {
		List<Component> children = getComponents();

		if (children == null) {
			return 0;
		}

		Class<T> layoutDataClass = getLayoutDataClass();

		int result = 0;
		for (Component child : children) {
			LayoutData ld = child.getLayoutData();

			if (!layoutDataClass.isInstance(ld)) {
				continue;
			}

			RegionLayoutData rld = (RegionLayoutData) ld;

			if (rld.getRegion() == region) {
				result++;
			}
		}

		return result;
	}

	/**
	 * Returns the number removed; a non-removable child in the region makes remove throw partway
	 * through.
	 */
	protected int removeRegionComponents(R region) {
		if (region == null) {
			throw new BaseRuntimeException(
					"Must specify a non-null region when removing components from that region.  region=[ "
							+ region + " ], this=[ " + this + " ]");
		}

		int result = 0;

		List<Component> children = getComponents();

		if (children == null) {
			return 0;
		}

		Class<T> layoutDataClass = getLayoutDataClass();

		// Walks a copy because remove changes the panel's child list during the loop.
		for (Component child : new ArrayList<>(children)) {
			LayoutData ld = child.getLayoutData();

			if (!layoutDataClass.isInstance(ld)) {
				continue;
			}

			RegionLayoutData rld = (RegionLayoutData) ld;

			if (rld.getRegion() == region) {
				this.remove(child);

				result++;
			}
		}

		return result;
	}

	protected void replaceRegionComponents(R region, Component c, Component... addl) {
		if (region == null || c == null) {
			throw new BaseRuntimeException(new StringBuilder().append("This ")
					.append(this.getClass().getName())
					.append(" requires that a region and")
					.append("and at least one replacement child component be specified when ")
					.append("replacing child components.  region=[ ").append(region).append(" ], child=[ ")
					.append(c).append(" ]").toString());
		}

		// Set only for the duration of the removal and cleared in finally even if a removal
		// throws, so later removals are not reported as replacements.
		_replacing = true;
		try {
			removeRegionComponents(region);
		} finally {
			_replacing = false;
		}

		// Every replacement receives fresh layout data for the region, overwriting whatever it
		// carried. The region limit still applies, so if c plus addl exceed it, add throws after
		// the earlier ones are already in place.
		T layoutData = createLayoutData(region);
		c.setLayoutData(layoutData);
		add(c, -1);

		if (addl != null && addl.length > 0) {
			for (Component comp : addl) {
				layoutData = createLayoutData(region);
				comp.setLayoutData(layoutData);
				add(comp, -1);
			}
		}
	}

	@Override
	public void add(Component c, int index) {
		// The identity lookup also covers wrapped children, so adding a component that already
		// sits inside a wrapper is refused too.
		ChildInfo childInfo = _childInfoLookup.get(c);
		if (childInfo != null) {
			throw new BaseRuntimeException(
					"Cannot add a child component that is already a child of this panel.  child=[ "
							+ c + " ], this=[ " + this + " ]");
		}

		childInfo = new ChildInfo();

		LayoutData layoutData = c.getLayoutData();

		Class<T> layoutDataClass = getLayoutDataClass();

		// Inferred layout data is stored on the child so later region queries and removal hooks
		// see it.
		if (layoutData == null) {
			layoutData = inferLayoutData(c, index);

			if (layoutData == null) {
				throw new BaseRuntimeException(
						"No RegionLayoutData could be inferred for the specified child component and"
								+ "there is no layout data configured.  mainRegion=[ " + getMainRegion()
								+ " ], component=[ " + c + " ], index=[ " + index + " ]");
			} else {
				c.setLayoutData(layoutData);
			}
		}

		if (!layoutDataClass.isInstance(layoutData)) {
			throw new BaseRuntimeException(
					new StringBuilder().append("The LayoutData for the specified component is not an instance of ")
							.append(layoutDataClass.getName())
							.append(" layoutData=[ ")
							.append(layoutData)
							.append(" ], ")
							.append("component=[ ")
							.append(c)
							.append(" ], index=[ ")
							.append(index)
							.append(" ]")
							.toString());
		}

		T regionLayoutData = (T) layoutData;

		R region = regionLayoutData.getRegion();

		int limit = getRegionComponentLimit(region);

		if (limit == 0) {
			throw new BaseRuntimeException(
					"Cannot add child component to region for which the component limit is set "
							+ "to zero.   region=[ " + region + " ], limit=[ " + limit
							+ " ], layoutData=[ " + layoutData + " ], component=[ " + c + " ], index=[ "
							+ index + " ]");
		}

		// A limit of -1 skips the check. Example: with limit 2 and two children already in the
		// region, 2 + 1 > 2 and the add is refused.
		if (limit > 0) {
			int count = getComponentCount(region);

			if (count + 1 > limit) {
				throw new BaseRuntimeException(
						"Cannot add child component to region for which the component limit has "
								+ "been reached.   region=[ " + region + " ], limit=[ " + limit
								+ " ], layoutData=[ " + layoutData + " ], component=[ " + c + " ], index=[ "
								+ index + " ]");

			}
		}

		Component wrapper = optionallyWrapComponent(region, c);

		if (wrapper == null) {
			wrapper = c;
		}

		// The wrapped child's entry points at the wrapper and the wrapper's entry points back at
		// the child, so either can be used to remove the pair. The wrapper gets its own layout
		// data because it, not the child, is the panel's direct child that region queries inspect.
		if (wrapper != c) {
			childInfo.setWrapped(c);

			ChildInfo wrappedInfo = new ChildInfo();
			wrappedInfo.setWrapper(wrapper);

			_childInfoLookup.put(c, wrappedInfo);

			T wrapperLayoutData = createLayoutData(region);
			wrapper.setLayoutData(wrapperLayoutData);
		}

		super.add(wrapper, index);
		_childInfoLookup.put(wrapper, childInfo);

		// When wrapping happened, the hook receives the wrapper rather than the original child.
		regionComponentAdded(region, wrapper, index);
	}

	/**
	 * Subclass hook called after each successful add with the component actually placed in the
	 * panel.
	 */
	protected void regionComponentAdded(R region, Component c, int index) {
	}

	/**
	 * Subclass hook called after removal of a child whose layout data is the subclass type;
	 * replacing is true when called during replaceRegionComponents.
	 */
	protected void regionComponentRemoved(R region, Component c, boolean replacing) {
	}

	/**
	 * Adds a child outside the region system: it is not limited, counted or wrapped, and
	 * allowRemoval false makes the public remove methods throw for it while removeInternal still
	 * works.
	 */
	protected void addInternal(Component c, LayoutData layoutData, int index, boolean allowRemoval) {
		if (layoutData != null) {
			c.setLayoutData(layoutData);
		} else {
			layoutData = c.getLayoutData();
		}

		if (layoutData != null && getLayoutDataClass().isInstance(layoutData)) {
			throw new IllegalArgumentException(
					"To add child components with RegionLayoutData, the standard add() functions "
							+ "should be used instead of the internal add functions.  child=[ " + c
							+ " ], layoutData=[ " + layoutData + " ], this=[ " + this + " ]");
		}

		super.add(c, index);

		ChildInfo childInfo = new ChildInfo();
		childInfo.setInternal(true);
		childInfo.setRemoveable(allowRemoval);
		_childInfoLookup.put(c, childInfo);
	}

	/**
	 * Returns null when no wrapping applies; a ScrollPanel takes priority over a MarginPanel when
	 * the child asks for both.
	 */
	protected Component optionallyWrapComponent(R region, Component c) {
		if (isRegionWrapping(region)) {
			if (c.requiresScrollPanel()) {
				ScrollPanel sp = new ScrollPanel(c, false);
				sp.setFullWidth();
				sp.setFullHeight();
				return sp;
			} else if (c.requiresMargin()) {
				return new MarginPanel(c);
			}
		}

		return null;
	}

	@Override
	public void remove(Component c) {
		doRemove(c, false);
	}

	@Override
	public void remove(Component c, EffectType effectType) {
		remove(c, effectType, EffectTechnique.DEFAULT);
	}

	@Override
	public void remove(Component c, EffectType effectType, EffectTechnique technique) {
		doRemove(c, effectType, technique, false);
	}

	protected void removeInternal(Component c) {
		doRemove(c, true);
	}

	protected void removeInternal(Component c, EffectType effectType, EffectTechnique technique) {
		doRemove(c, effectType, technique, true);
	}

	/**
	 * Unknown components are ignored. Called with either a wrapped child or its wrapper, it
	 * removes the wrapper from the panel and both map entries.
	 */
	private void doRemove(Component c, boolean internal) {
		ChildInfo childInfo = _childInfoLookup.get(c);
		if (childInfo == null) {
			return;
		}

		if (!internal && !childInfo.isRemoveable()) {
			throw new BaseRuntimeException(
					"Attempt to remove non-removeable child component from panel.  child=[ " + c
							+ " ], this=[ " + this + " ]");
		}

		if (childInfo.getWrapper() != null) {
			super.remove(childInfo.getWrapper());

			_childInfoLookup.remove(c);
			_childInfoLookup.remove(childInfo.getWrapper());
		} else {
			super.remove(c);
			_childInfoLookup.remove(c);

			if (childInfo.getWrapped() != null) {
				_childInfoLookup.remove(childInfo.getWrapped());
			}
		}

		// The hook uses the layout data of the component passed in, so removing via the wrapped
		// child reports the child's region rather than the wrapper's.
		LayoutData ld = c.getLayoutData();
		if (ld != null && getLayoutDataClass().isInstance(ld)) {
			T regionLayoutData = (T) ld;
			R region = regionLayoutData.getRegion();

			regionComponentRemoved(region, c, _replacing);
		}
	}

	/**
	 * Same steps as the other doRemove, but passes the effect type and technique on to the
	 * superclass removal.
	 */
	private void doRemove(Component c, EffectType effectType, EffectTechnique technique,
			boolean internal) {
		ChildInfo childInfo = _childInfoLookup.get(c);
		if (childInfo == null) {
			return;
		}

		if (!internal && !childInfo.isRemoveable()) {
			throw new BaseRuntimeException(
					"Attempt to remove non-removeable child component from panel.  child=[ " + c
							+ " ], this=[ " + this + " ]");
		}

		if (childInfo.getWrapper() != null) {
			super.remove(childInfo.getWrapper(), effectType, technique);

			_childInfoLookup.remove(c);
			_childInfoLookup.remove(childInfo.getWrapper());
		} else {
			super.remove(c, effectType, technique);
			_childInfoLookup.remove(c);

			if (childInfo.getWrapped() != null) {
				_childInfoLookup.remove(childInfo.getWrapped());
			}
		}

		LayoutData ld = c.getLayoutData();
		if (ld != null && getLayoutDataClass().isInstance(ld)) {
			T regionLayoutData = (T) ld;
			R region = regionLayoutData.getRegion();

			regionComponentRemoved(region, c, _replacing);
		}
	}

	/**
	 * A wrapped child is not a direct child, so its position is that of its wrapper.
	 */
	@Override
	public int indexOf(Component c) {
		ChildInfo childInfo = _childInfoLookup.get(c);
		if (childInfo != null && childInfo.getWrapper() != null) {
			return super.indexOf(childInfo.getWrapper());
		} else {
			return super.indexOf(c);
		}
	}

	/**
	 * Does nothing when replace is unknown, and a null replacement means plain removal. When
	 * replace is wrapped, with takes the wrapper's place and the wrapper is dropped.
	 */
	@Override
	public void replace(Component replace, Component with) {
		if (replace == with) {
			return;
		} else if (with == null) {
			this.remove(replace);
		} else {
			ChildInfo childInfo = _childInfoLookup.get(replace);
			if (childInfo == null) {
				return;
			}

			if (!childInfo.isRemoveable()) {
				throw new BaseRuntimeException(
						"Attempt to remove non-removeable child component from panel.  child=[ " + replace
								+ " ], this=[ " + this + " ]");
			}

			_replacing = true;
			try {
				if (childInfo.getWrapper() != null) {
					super.replace(childInfo.getWrapper(), with);

					_childInfoLookup.remove(replace);
					_childInfoLookup.remove(childInfo.getWrapper());
				} else {
					super.replace(replace, with);
					_childInfoLookup.remove(replace);

					if (childInfo.getWrapped() != null) {
						_childInfoLookup.remove(childInfo.getWrapped());
					}
				}
			} finally {
				_replacing = false;
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASSES
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * NOT threadsafe!
	 */
	private static class RegionInfo implements Serializable {
		/**
		 * Defaults to 1; -1 means unlimited.
		 */
		private int _limit;

		/**
		 * Null means not set, so isRegionWrapping falls back to its default rule.
		 */
		private Boolean _wrapping;

		public RegionInfo() {
			_limit = 1;
			_wrapping = null;
		}

		public int getComponentLimit() {
			return _limit;
		}

		public void setComponentLimit(int limit) {
			_limit = limit >= 0 ? limit : -1;
		}

		public Boolean isWrapping() {
			return _wrapping;
		}

		public void setWrapping(boolean wrapping) {
			_wrapping = wrapping;
		}

		@Override
		public String toString() {
			return "{" + "limit=[ " + getComponentLimit() + " ], " + "wrapping=[ " + isWrapping()
					+ " ]" + "}";
		}
	}

	/**
	 * Records wrapping links and removal flags for one entry in RegionPanel's identity map.
	 */
	private static class ChildInfo implements Serializable {
		/**
		 * Set only on the entry keyed by a wrapped child.
		 */
		private Component _wrapper;

		private boolean _internal;
		private boolean _removeable;

		/**
		 * Set only on the entry keyed by a wrapper.
		 */
		private Component _wrapped;

		public ChildInfo() {
			_wrapper = null;
			_internal = false;
			// Children are removable unless addInternal says otherwise.
			_removeable = true;
			_wrapped = null;
		}

		public Component getWrapper() {
			return _wrapper;
		}

		public void setWrapper(Component wrapper) {
			_wrapper = wrapper;
		}

		public Component getWrapped() {
			return _wrapped;
		}

		public void setWrapped(Component wrapped) {
			_wrapped = wrapped;
		}

		public boolean isInternal() {
			return _internal;
		}

		public void setInternal(boolean internal) {
			_internal = internal;
		}

		public boolean isRemoveable() {
			return _removeable;
		}

		public void setRemoveable(boolean removeable) {
			_removeable = removeable;
		}
	}

}
