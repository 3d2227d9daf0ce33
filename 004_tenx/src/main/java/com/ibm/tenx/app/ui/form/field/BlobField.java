package com.ibm.tenx.app.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.RichTextArea;
import com.ibm.tenx.ui.TextArea;
import com.ibm.tenx.ui.TextComponent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.form.field.FieldViewer;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * {@link Field} for editing a blob entity.
 */
public class BlobField<E> extends Field<E>
{
	public enum EditorType
	{
		/**
		 * Editor is a {@link RichTextArea}.
		 */
		RICH_TEXT_AREA,

		/**
		 * Editor is a {@link TextArea}.
		 */
		TEXT_AREA,
	}

	public enum ViewerType
	{
		/**
		 * Viewer contains the blob as HTML.
		 */
		HTML,

		/**
		 * Viewer is a {@link Label}.
		 */
		LABEL,

		/**
		 * Viewer is a {@link TextArea} with editing disabled.
		 */
		READ_ONLY_TEXT_AREA,
	}

	/**
	 * An escaped simple formatting tag without attributes, which the HTML viewer shows as markup.
	 */
	private static final Pattern SAFE_TAG = Pattern.compile("&lt;(/?(?:b|i|u|em|strong|p|br|div|ul|ol|li|h[1-6]|hr)\\s*/?)&gt;", Pattern.CASE_INSENSITIVE);

	private ViewerType _viewerType = ViewerType.LABEL;

	private EditorType _editorType;

	private EntityDefinition _blobDefn;

	private Attribute _bytesAttribute;

	public BlobField(Object label, boolean required, EditorType editorType, EntityDefinition blobDefn, Attribute bytesAttribute)
	{
		super(label, required);

		_editorType = editorType;
		_blobDefn = blobDefn;
		_bytesAttribute = bytesAttribute;
	}

	/**
	 * Sets the viewer type.
	 * 
	 * @see #getViewerType()
	 */
	public void setViewerType(ViewerType viewerType)
	{
		_viewerType = viewerType;
		setViewer(createViewer());
	}

	/**
	 * Gets the viewer type.
	 * 
	 * @see #setViewerType(ViewerType)
	 */
	public ViewerType getViewerType()
	{
		return _viewerType;
	}

	@Override
	protected FieldViewer createViewer()
	{
		if (_viewerType == null)
		{
			_viewerType = ViewerType.LABEL;
		}

		switch (_viewerType)
		{
		case HTML:
			// The blob is user content: its tags are escaped, except simple formatting tags without attributes.
			return new HTML()
			{
				@Override
				public void setText(Object text)
				{
					String html = StringUtil.toString(text);
					super.setText(html == null ? null : SAFE_TAG.matcher(html.replace("<", "&lt;").replace(">", "&gt;")).replaceAll("<$1>"));
				}
			};

		case LABEL:
			return super.createViewer();

		case READ_ONLY_TEXT_AREA:
			TextArea ta = new TextArea();
			ta.setEnabled(false);
			return ta;

		default:
			throw new BaseRuntimeException();
		}
	}

	@Override
	public String getFormattedValue(E value)
	{
		if (value != null)
		{
			byte[] bytes = (byte[])((Entity)value).getValue(_bytesAttribute);
			if (bytes != null)
			{
				try
				{
					return new String(bytes, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					throw new BaseRuntimeException(e);
				}
			}
		}
		return "";
	}

	/**
	 * Gets the content of the blob as a string. This is useful so you don't have to have a reference to the field's
	 * entity.
	 */
	public String getString()
	{
		switch (getMode())
		{
		case EDIT:
			return ((BlobEditor<E>)getEditor())._ta.getValue();

		default:
			return getFormattedValue(getValue());
		}
	}

	/**
	 * Sets the content of the blob as a string. This is useful so you don't have to have a reference to the field's
	 * entity.
	 */
	public void setString(String value)
	{
		switch (getMode())
		{
		case EDIT:
			((BlobEditor<E>)getEditor())._ta.setValue(value);
			break;

		default:
			E entity = getValue();
			if (entity == null)
			{
				entity = (E)_blobDefn.newInstance();
			}

			if (value == null)
			{
				value = "";
			}

			((Entity)entity).setValue(_bytesAttribute, StringUtil.getBytes(value));
			setValue(entity);
			break;
		}
	}

	@Override
	protected FieldEditor<E> createEditor(EditMode editMode)
	{
		return new BlobEditor<E>(_editorType, _blobDefn, _bytesAttribute);
	}

	private final static class BlobEditor<E> implements FieldEditor<E>
	{
		private TextComponent _ta;

		private EntityDefinition _blobDefn;

		private Attribute _bytesAttribute;

		private E _value;

		private BlobEditor(EditorType editorType, EntityDefinition blobDefn, Attribute bytesAttribute)
		{
			switch (editorType)
			{
			case RICH_TEXT_AREA:
				_ta = new RichTextArea();
				break;

			case TEXT_AREA:
				_ta = new TextArea();
				break;

			default:
				throw new BaseRuntimeException();
			}

			_blobDefn = blobDefn;
			_bytesAttribute = bytesAttribute;
		}

		@Override
		public void setValue(E value)
		{
			_value = value;

			String text = null;

			if (value != null)
			{
				byte[] bytes = (byte[])((Entity)value).getValue(_bytesAttribute);
				if (bytes != null)
				{
					try
					{
						text = new String(bytes, "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						throw new BaseRuntimeException(e);
					}
				}
			}

			_ta.setValue(text);
		}

		@Override
		public E getValue() throws ValidationException
		{
			if (_value == null)
			{
				_value = (E)_blobDefn.newInstance();
			}
			else
			{
				_value = (E)((Entity)_value).refetch(false);
			}

			String text = _ta.getValue();
			if (text == null)
			{
				text = "";
			}

			byte[] bytes = StringUtil.getBytes(text);
			((Entity)_value).setValue(_bytesAttribute, bytes);
			PersistenceSession.currentSession().saveOrUpdate((Entity)_value);

			return _value;
		}

		@Override
		public Component getComponent()
		{
			return _ta;
		}

		@Override
		public void addValueListener(ValueListener listener)
		{
			_ta.addValueListener(listener);
		}

		@Override
		public void removeValueListener(ValueListener listener)
		{
			_ta.removeValueListener(listener);
		}

		@Override
		public void fireValueChanged()
		{
			_ta.fireValueChanged();
		}

		@Override
		public void setRequired(boolean required)
		{
			_ta.setRequired(required);
		}

		@Override
		public void setPlaceholder(Object placeholder)
		{
			_ta.setPlaceholder(placeholder);
		}
	}
}
