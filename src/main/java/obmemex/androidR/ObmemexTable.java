package obmemex.androidR;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Base of the table classes: the database and table a subclass works on, the import hooks, and the
 * byte formats of the encoded columns. CONTENT.BODY_HTML is UTF-8 text compressed with zlib
 * (deflate); PRODUCTS.EXPIRATION_DATE is the UTF-8 text of the value.
 */
public abstract class ObmemexTable {
	private final SQLiteDatabase db;
	protected final String strImportName;
	protected final String strTableName;
	protected final String strProductCodeField;
	protected final String strPosField;

	public ObmemexTable(SQLiteDatabase db, String importName, String tableName, String productCodeField,
			String posField) {
		this.db = db;
		strImportName = importName;
		strTableName = tableName;
		strProductCodeField = productCodeField;
		strPosField = posField;
	}

	public SQLiteDatabase getDB() {
		return db;
	}

	public abstract ObmemexData getBlankRecord();

	public abstract String getImportInsertString();

	public abstract boolean importInsert(SQLiteStatement statement, ObmemexData data);

	/**
	 * Deletes every row of the product.
	 */
	public void delete(String productCode) {
		db.delete(strTableName, strProductCodeField + " = ?", new String[] { productCode });
	}

	/**
	 * The number of rows of the product, or -1 when the table can't be read.
	 */
	protected int getProductSize(String productCode) {
		try (Cursor cursor = db.rawQuery("SELECT count(*) FROM " + strTableName + " WHERE "
				+ strProductCodeField + " = ?", new String[] { productCode })) {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public byte[] encodeString(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}

	public String decodeString(byte[] value) {
		return new String(value, StandardCharsets.UTF_8);
	}

	public byte[] zipAndEncodeStringToBytes(String value) {
		try {
			Deflater deflater = new Deflater();
			deflater.setInput(value.getBytes(StandardCharsets.UTF_8));
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (!deflater.finished())
				out.write(buffer, 0, deflater.deflate(buffer));
			deflater.end();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public String newDecodeString(byte[] value) {
		try {
			Inflater inflater = new Inflater();
			inflater.setInput(value);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(buffer, 0, n);
			}
			inflater.end();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
