/*
 * Assigns missing key values to entities from per-entity sequence generators. assignIdentity skips
 * custom-generated entities and auto-increment columns, then asks a lazily created
 * SequenceGenerator for one value per empty key attribute. Generators are cached by entity
 * definition and chosen by the entity's generator type; for native generation the choice also
 * depends on the database dialect, which is guessed once from a live connection.
 */
package com.ibm.tenx.db.identity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.jdbc.DatabaseDialect;
import com.ibm.tenx.core.jdbc.JDBCUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.IdentityGeneratorType;
import com.ibm.tenx.db.metadata.TableDefinition;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DefaultIdentityGenerator implements IdentityGenerator {

	/**
	 * Lazily resolved by getDialect; null means it has not been resolved yet.
	 */
	private DatabaseDialect _dialect;
	/**
	 * Holds one generator per entity definition and is guarded by the synchronized
	 * getSequenceGenerator; entries are only added, never removed.
	 */
	private Map<EntityDefinition, SequenceGenerator> _seqGenMap;


	public DefaultIdentityGenerator() {
		_seqGenMap = new HashMap<EntityDefinition, SequenceGenerator>();
	}

	/**
	 * Resolved once and cached. A database or connection error is thrown and nothing is cached, so
	 * the next call tries again; any other failure, e.g. no data source at all, falls back to NOSQL.
	 */
	private synchronized DatabaseDialect getDialect() {
		if (_dialect == null) {
			Connection con = null;

			try {
				con = ConnectionManager.getInstance().getConnection();
				_dialect = JDBCUtil.guessDialect(con);
			} catch (SQLException e) {
				throw new BaseRuntimeException(e);
			} catch (Throwable t) {
				_dialect = DatabaseDialect.NOSQL;
			} finally {
				if (con != null) {
					try {
						con.setAutoCommit(true);
						con.close();
					} catch (SQLException e) {
					}
				}
			}
		}

		return _dialect;
	}

	@Override
	public void assignIdentity(Entity entity) throws BaseException {
		EntityDefinition entityDefn = entity.getDefinition();

		if (entityDefn.getIdentityGeneratorType() == IdentityGeneratorType.CUSTOM) {
			// custom guys don't need a default key
			return;
		}

		SequenceGenerator seqGen = null;

		// Only null key values are filled, so a key the caller already set is kept.
		for (AttributeDefinition keyAttribute : entityDefn.getKeyAttributes()) {
			if (entity.getValue(keyAttribute) == null) {
				//check if it's an autoincrement column... if so, don't set value
				TableDefinition tableDefn = entityDefn.getTable();
				// A key mapped to an auto-increment column is skipped and stays null.
				if (tableDefn != null && keyAttribute.getMapping() != null) {
					ColumnDefinition colDefn = tableDefn.getColumn(keyAttribute.getMapping());
					if (colDefn != null && colDefn.isAutoIncrement()) {
						continue;
					}
				}

				// The generator is looked up at most once per call and shared by all empty keys of
				// the entity, so two empty keys take two successive values from the same
				// generator.
				if (seqGen == null) {
					seqGen = getSequenceGenerator(entityDefn);
				}

				long nextSeq = seqGen.getNextSequence();
				// Converts the long value to the attribute's declared type before storing it.
				Object nativeValue = keyAttribute.getType().toValue(nextSeq);

				entity.setValue(keyAttribute, nativeValue);
			}
		}
	}

	private synchronized SequenceGenerator getSequenceGenerator(EntityDefinition entityDefn) {
		SequenceGenerator seqGen = _seqGenMap.get(entityDefn);

		if (seqGen == null) {
			if (entityDefn.getIdentityGeneratorType() == IdentityGeneratorType.CUSTOM) {
				throw new BaseRuntimeException(entityDefn + " configured to use custom identity generation but default identity generator was loaded!");
			}

			String sequenceName = entityDefn.getIdentityGeneratorInfo();

			// A null, empty or whitespace-only name is rejected for every non-custom type,
			// sequence-table generation included.
			if (sequenceName == null || sequenceName.trim().length() == 0) {
				throw new BaseRuntimeException("Sequence name must be specified for native or sequence table based identity generation!");
			}

			switch (entityDefn.getIdentityGeneratorType()) {
				case NATIVE:
					// The dialect is resolved only for NATIVE, so sequence-table entities never
					// open a connection here.
					switch (getDialect()) {
						case DB2:
							seqGen = new DB2SequenceGenerator(sequenceName);
							break;
						case DERBY:
							seqGen = new DerbySequenceGenerator(sequenceName);
							break;
						case MYSQL:
							seqGen = new MySQLSequenceGenerator(sequenceName);
							break;
						case NOSQL:
							seqGen = new NoSQLSequenceGenerator(sequenceName);
							break;
						case ORACLE:
							seqGen = new OracleSequenceGenerator(sequenceName);
							break;
						case SQLSERVER:
							seqGen = new SQLServerSequenceGenerator(sequenceName);
							break;
						default:
							throw new BaseRuntimeException("DefaultIdentityGenerator does not support " + getDialect() + "!");
					}
					break;
				case SEQUENCE_TABLE:
					seqGen = new TableBasedSequenceGenerator(sequenceName);
					break;
				default:
					throw new BaseRuntimeException();
			}

			// The generator is cached only after it is built successfully; a constructor that
			// throws leaves no entry, so the next call tries again.
			_seqGenMap.put(entityDefn, seqGen);
		}

		return seqGen;
	}
}
