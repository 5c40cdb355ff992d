/*
 * Builds and reads a per-request drug interaction result set in SQLite. loadDigTempTables empties
 * and refills DI_INTERACTION_RESULTS from a pipe-delimited list of drug ids. It first adds direct
 * and component-level interactions, then may swap prodrug directions, then adds augmented
 * interactions and class duplicate therapy rows built from the scratch tables t_DI_Components,
 * t_LowLevelDrugs and t_ClassDrugs, and may finally add genomic rows. These tables are shared
 * state, so getDrugInteractionResultList and selectInteraction read back what the last load wrote.
 * Load outcomes go to a Handler on tablets, and failures are logged instead of thrown.
 */
package obmemex.androidR.dig;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

public class TableDrugInteractionResults extends ObmemexTable {

	private static final String TABLE_NAME = "DI_INTERACTION_RESULTS";
	/**
	 * Gets the success or failure message at the end of a load, and only when
	 * ObmemexAndroid.isTablet is set.
	 */
	private Handler mHandler;
	/**
	 * Supplies the short effect messages that getDrugInteractionResultList adds to each row when
	 * PGG is on.
	 */
	private TableDrugMonographs monographs;

	private static final String FIELD_ID = "_id";
	private static final String FIELD_INTERACTION_ID = "Interaction_ID";
	private static final String FIELD_SUBJECT_DRUG_ID = "SubjDrugID";
	private static final String FIELD_SUBJECT_DRUG_NAME = "SubjDrugName";
	private static final String FIELD_SUBJECT_COMP_DRUG_ID = "SubjCompDrugID";
	private static final String FIELD_SUBJECT_COMP_DRUG_NAME = "SubjCompDrugName";
	private static final String FIELD_OBJECT_DRUG_ID = "ObjDrugID";
	private static final String FIELD_OBJECT_DRUG_NAME = "ObjDrugName";
	private static final String FIELD_OBJECT_COMP_DRUG_ID = "ObjCompDrugID";
	private static final String FIELD_OBJECT_COMP_DRUG_NAME = "ObjCompDrugName";
	private static final String FIELD_TYPE = "InteractionType";
	private static final String FIELD_MECH_ID = "MechID";
	private static final String FIELD_DIRECTION = "Direction";
	private static final String FIELD_EFFECT = "Effect";
	private static final String FIELD_STRENGTH = "Strength";
	private static final String FIELD_COMMENT = "Comment";
	/**
	 * Sort1 is the sum of the two top-level drug ids, so a pair gets the same value in either
	 * direction: subject 10 with object 25 gives 35, and so does 25 with 10. Sort2 is 0 for a
	 * direct match, the component id when one side is a compound, or the sum of both component
	 * ids. This keeps the same interaction found through different routes next to each other.
	 */
	private static final String FIELD_SORT1 = "Sort1";
	private static final String FIELD_SORT2 = "Sort2";

	/**
	 * Subject columns are NOT NULL, while the object drug and component columns may be null. A
	 * component id of -1 and an empty component name mark a side that is not at component level.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " ( "
			+ FIELD_ID + " INTEGER PRIMARY KEY autoincrement," + FIELD_INTERACTION_ID + " INTEGER NOT NULL,"
			+ FIELD_SUBJECT_DRUG_ID + " INTEGER NOT NULL," + FIELD_SUBJECT_DRUG_NAME + " TEXT NOT NULL,"
			+ FIELD_SUBJECT_COMP_DRUG_ID + " INTEGER NOT NULL," + FIELD_SUBJECT_COMP_DRUG_NAME + " TEXT NOT NULL,"
			+ FIELD_OBJECT_DRUG_ID + " INTEGER ," + FIELD_OBJECT_DRUG_NAME + " TEXT ,"
			+ FIELD_OBJECT_COMP_DRUG_ID + " INTEGER ," + FIELD_OBJECT_COMP_DRUG_NAME + " TEXT ,"
			+ FIELD_TYPE + " INTEGER NOT NULL," + FIELD_MECH_ID + " INTEGER NOT NULL," + FIELD_DIRECTION
			+ " TEXT NOT NULL," + FIELD_EFFECT + " TEXT ," + FIELD_STRENGTH + " INTEGER NOT NULL,"
			+ FIELD_COMMENT + " TEXT," + FIELD_SORT1 + " INTEGER NOT NULL," + FIELD_SORT2 + " INTEGER NOT NULL"
			+ ")";

	
	public TableDrugInteractionResults(Context context, Handler threadHandler) {
		super(DatabaseTools.getDB(), "NotImported", TABLE_NAME, null, null);
		mHandler = threadHandler;
		monographs = new TableDrugMonographs();
	}
	
	@Override
	public ObmemexData getBlankRecord() {
		return new DataDrugInteractionResults();
	}
	
	


    /**
     * Takes a pipe "|" delimited string of drug ids, expands compound drugs into their
     * components and fills DI_INTERACTION_RESULTS with the interactions found among them.
     * The same interaction may be found more than once; results are sorted so that
     * matching interactions end up next to each other.
     * @param drugInteractionCriteria
     */
	public void loadDigTempTables(String drugInteractionCriteria) {
		// Run queries

		SQLiteDatabase db = DatabaseTools.getDB();

		// Any failure from here on, including a non-numeric id, is caught below and reported as a
		// failure.
		try {
			//first change the pipes into an in statement format
			String new_drugIds = toIdList(drugInteractionCriteria);

			// Both tables are emptied first so that results hold only the current request.
			// t_DI_Components must be empty before it is refilled because the union below joins
			// it.
			db.execSQL("delete from t_DI_Components");
			db.execSQL("delete from DI_INTERACTION_RESULTS");


			// Lists each component of each selected compound with both names. The union that
			// follows reads this table and adds four kinds of rows: selected drug with selected
			// drug, component of a selected compound with a selected drug, selected drug with such
			// a component, and component with component. In each kind the two top-level drugs must
			// differ, and UNION drops rows that come out identical.
			db.execSQL("insert into t_DI_Components ( DRUGID_COMPOUND, DRUGNAME_COMPOUND," +
					"DRUGID_COMPONENT,DRUGNAME_COMPONENT) select DRUGID_COMPOUND, d1.DRUGNAME, " +
					"DRUGID_COMPONENT, d2.DRUGNAME  from DI_COMPONENTS c, DI_DRUGS d1 ,DI_DRUGS d2  " +
					"where d1.DRUGID = c.DRUGID_COMPOUND and d2.DRUGID = c.DRUGID_COMPONENT  " +
					"and c.DRUGID_COMPOUND IN (" + new_drugIds + ")");

			//all interactions where, plain jane, in para and object is in para, but subject and object are not the same
			db.execSQL("insert into DI_INTERACTION_RESULTS (Interaction_ID, SubjDrugID, SubjDrugName, SubjCompDrugID, " +
					" SubjCompDrugName, ObjDrugID, ObjDrugName, ObjCompDrugID, ObjCompDrugName, " +
					" InteractionType, MechID, Direction, Effect, Strength, Comment, Sort1, Sort2 ) " +
					"SELECT Interaction_ID, DrugID_subject as SubjDrugID, subd.DrugName as SubjDrugName, -1 as SubjCompDrugID, " +
					" ''as SubjCompDrugName, DrugID_object as ObjDrugID, objd.DrugName as ObjDrugName, -1 as ObjCompDrugID, " +
					"'' as ObjCompDrugName, " +
					" InteractionType, MechID, Direction, Effect, Strength, Comment, " +
					"  (DrugID_subject + DrugID_object)as Sort1, 0 as Sort2   FROM DI_Interactions " +
					"INNER JOIN DI_Drugs subd ON DrugID_subject = subd.DrugID " +
					" INNER JOIN DI_Drugs objd ON DrugID_object = objd.DrugID " +
					"  WHERE (DrugID_Subject IN (" + new_drugIds + ") AND DrugID_Object IN (" + new_drugIds + ") " +
					" AND DrugID_subject <> DrugID_object) " +
					" UNION " +
					" SELECT Interaction_ID, subdc.DrugID_compound as SubjDrugID, subdc.DrugName_compound as SubjDrugName, " +
					"DrugID_subject as SubjCompDrugID, subcompd.DrugName as SubjCompDrugName, " +
					" DrugID_object as ObjDrugID, objd.DrugName as ObjDrugName, -1 as ObjCompDrugID, " +
					"'' as ObjCompDrugName, " +
					"InteractionType, MechID, Direction, Effect, Strength, Comment, " +
					"  (subdc.DrugID_compound + DrugID_object)as Sort1, DrugID_subject as Sort2  " +
					" FROM DI_Interactions " +
					" INNER JOIN t_DI_Components subdc ON DrugID_subject = subdc.DrugID_Component " +
					" INNER JOIN DI_Drugs subcompd ON DrugID_subject = subcompd.DrugID " +
					" INNER JOIN DI_Drugs objd ON DrugID_object = objd.DrugID " +
					" WHERE  DrugID_Object IN (" + new_drugIds + ")  " +
					" AND subdc.DrugID_compound <> DrugID_object " +
					" UNION " +
					" SELECT Interaction_ID, DrugID_subject as SubjDrugID, subd.DrugName as SubjDrugName, -1 " +
					"as SubjCompDrugID, '' as SubjCompDrugName, " +
					" objdc.DrugID_Compound as ObjDrugID, DrugName_Compound as ObjDrugName, DrugID_object as ObjCompDrugID, " +
					"objcompd.DrugName as ObjCompDrugName, " +
					" InteractionType, MechID, Direction, Effect, Strength, Comment, " +
					"(DrugID_subject + objdc.DrugID_Compound)as Sort1, DrugID_object as Sort2   " +
					" FROM DI_Interactions " +
					" INNER JOIN t_DI_Components objdc ON DrugID_object = objdc.DrugID_Component " +
					" INNER JOIN DI_Drugs subd ON DrugID_subject = subd.DrugID " +
					" INNER JOIN DI_Drugs objcompd ON DrugID_object = objcompd.DrugID " +
					" WHERE (DrugID_Subject IN (" + new_drugIds + ") " +
					" AND DrugID_subject <> objdc.DrugID_Compound) \t\t " +
					" UNION\t\t " +
					"  SELECT Interaction_ID, subdc.DrugID_compound as SubjDrugID, " +
					" subdc.DrugName_compound as SubjDrugName, DrugID_subject as SubjCompDrugID, " +
					" subcompd.DrugName as SubjCompDrugName, objdc.DrugID_Compound as ObjDrugID, " +
					"  objdc.DrugName_Compound as ObjDrugName, DrugID_object as ObjCompDrugID, objcompd.DrugName as ObjCompDrugName, " +
					" InteractionType, MechID, Direction, Effect,Strength,Comment, " +
					"  (subdc.DrugID_compound + objdc.DrugID_Compound)as Sort1, (DrugID_subject + DrugID_object)as Sort2  " +
					"FROM DI_Interactions " +
					" INNER JOIN t_DI_Components AS subdc ON DrugID_subject = subdc.DrugID_Component " +
					" INNER JOIN t_DI_Components AS objdc ON DrugID_object = objdc.DrugID_Component " +
					" INNER JOIN DI_Drugs AS subcompd ON DrugID_subject = subcompd.DrugID " +
					" INNER JOIN DI_Drugs AS objcompd ON DrugID_object = objcompd.DrugID " +
					" WHERE  " +
					"DrugID_Subject IN (select drugid_component from di_components where drugid_compound in (" + new_drugIds + ")) AND  " +
					"DrugID_Object IN (select drugid_component from di_components where drugid_compound in (" + new_drugIds + ")) " +
					"  AND subdc.DrugID_compound <> objdc.DrugID_Compound\t"
			);

			// Runs after the union, so it can swap directions only on the DI_Interactions rows
			// written so far, not on rows added below. getDuplicateTherapy must follow
			// loadSupDigTempTables because it reads the t_LowLevelDrugs rows that method writes.
			if (ObmemexAndroid.hasPGG) {
				updateDirectionForProDrugs();
			}

			//load the low level drugs for the class duplicates, with the supplemental dig data when its table exists
			loadSupDigTempTables(drugInteractionCriteria, checkForSupDigTables());

			//check for class duplicates
			getDuplicateTherapy(drugInteractionCriteria);

			//check to see if there are pharmacogenetic interactions to add
			if (ObmemexAndroid.hasGenomics && ObmemexAndroid.hasPGG) {
				// Genomic lookups get the normalized comma-separated id list, not the raw pipe
				// string.
				TableGenomics genomics = new TableGenomics();
				genomics.GetGenomicsInteractions(new_drugIds);
			}

			// notify the handler on tablets
			if (ObmemexAndroid.isTablet){
				// arg1 1 means no exception reached this method. Failures inside
				// loadSupDigTempTables are logged there and still end here with 1.
				Message m = mHandler.obtainMessage();
				m.arg1 = 1; // success
				mHandler.sendMessage(m);
			}

		} catch (Exception ex) {
			// The handler gets arg1 0. Statements that ran before the exception are not undone, so
			// the tables may hold a partial result.
			if (ObmemexAndroid.isTablet){
				Message m = mHandler.obtainMessage();
				m.arg1 = 0; // failure
				mHandler.sendMessage(m);
			}

			String strMsg = ex.getMessage();
			ObmemexAndroid.logManager.add("TableDrugInteractionResults.loadDigTempTables", strMsg);
		}
	}

	/**
	 * Turns the pipe list into a comma list for SQL IN clauses. Each piece is trimmed, stripped of
	 * single quotes and parsed as a long, so only digits and an optional minus sign reach the SQL,
	 * and empty pieces are skipped. For example "'12'| '7'||" gives "12,7". A non-numeric piece
	 * throws NumberFormatException, which the caller's catch reports as a failure.
	 */
	private static String toIdList(String drugInteractionCriteria) {
		StringBuilder ids = new StringBuilder();
		for (String piece : drugInteractionCriteria.split("\\|")) {
			String id = piece.trim().replace("'", "");
			if (id.length() == 0)
				continue;
			if (ids.length() > 0)
				ids.append(',');
			ids.append(Long.parseLong(id));
		}
		return ids.toString();
	}

	//for prodrugs the direction means something different, so swap the direction to make sense.
	private void updateDirectionForProDrugs() {
		SQLiteDatabase db = DatabaseTools.getDB();
	    // Swaps SD and SI, leaving other direction values as they are, on rows of InteractionType
	    // 0 whose mechanism code is OATP1A2. The second update makes the same swap on rows whose
	    // object name is listed in PGG_PK with a Direction starting with O, TypeAOrP P and the
	    // row's own non-OATP1A2 mechanism. The object name is the component name when its length
	    // is not 0, otherwise the drug name.
	    db.execSQL("UPDATE DI_Interaction_Results set Direction = case when Direction = 'SD' then 'SI' " + 
	            "when Direction = 'SI' then 'SD' else Direction end where InteractionType = 0 " + 
	            "and MechID in (select mechid from di_mechanisms where mechcode = 'OATP1A2')");

	    //update the substrates
	    db.execSQL("UPDATE DI_Interaction_Results set Direction = case when Direction = 'SD' then 'SI' " + 
	            "when Direction = 'SI' then 'SD' else Direction end where case length(ObjCompDrugName) " + 
	            "when 0 then ObjDrugName else ObjCompDrugName end in (select b.Drug from PGG_PK b " + 
	            "where b.Mechanism = (select c.MechCode from DI_Mechanisms c " + 
	            "where c.MechCode = b.Mechanism and c.MechCode <> 'OATP1A2' and c.MechID = DI_Interaction_Results.MechID) " + 
	            "and b.Direction like 'O%' and TypeAOrP = 'P')");
		
	}

    /**
     * Checks whether the table holding the pharmacogenomic genotype information
     * (PGG_GenoType) is part of the database.
     * @return it was found
     */
	public boolean checkForPGGTables() {
		// Starts false, so any failure in the query, which the empty catch swallows, reports the
		// table as missing.
		boolean exists = false;
        SQLiteDatabase db = DatabaseTools.getDB();

        // The transaction is never marked successful. Ending it rolls back, which loses nothing
        // because only a read runs inside.
        db.beginTransaction();
        
        try {
        	String strSql = "SELECT count(name) as cnt FROM sqlite_master WHERE type='table' AND " +
                    "name='PGG_GenoType';";

        	Cursor cursor = DatabaseTools.getDB().rawQuery(strSql, null);
        	cursor.moveToFirst();
        	// count(name) always yields one row, so moveToFirst lands on it, and any value above
        	// zero means the table exists.
        	int count = cursor.getInt(cursor.getColumnIndex("cnt"));
        	cursor.close();

        	if(count > 0){
        		exists = true;
        	}
        }
        catch (Exception ex) {
        	
        }
        finally {
            db.endTransaction();
        }
		return exists;
	}

    /**
     * Checks whether the table with the supplemental DIG entries (DI_AUGMENTINTERACTIONS)
     * is part of the database.
     *
     * @return true if it has these optional entries
     */
	private boolean checkForSupDigTables() {
		// Follows the same pattern as checkForPGGTables: it returns false on any error, and its
		// read-only transaction ends without being marked successful.
		boolean exists = false;
		String strSql;
        SQLiteDatabase db = DatabaseTools.getDB();

        db.beginTransaction();
        
        try {
        	strSql = "SELECT count(name) as cnt FROM sqlite_master WHERE type='table' AND " +
        			"name='DI_AUGMENTINTERACTIONS';";
        	Cursor cursor = DatabaseTools.getDB().rawQuery(strSql, null);
        	cursor.moveToFirst();
        	int count = cursor.getInt(cursor.getColumnIndex("cnt"));
        	cursor.close();
        	
        	if(count > 0){
        		exists = true;
        	}
        }
        catch (Exception ex) {
        	
        }
        finally {
            db.endTransaction();
        }
		return exists;
	}

    /**
     * Fills t_LowLevelDrugs with the selected drugs and their components and, when PGG
     * is not enabled and the supplemental table exists, adds the augmented interactions between
     * the low level drugs.
     * @param drugInteractionCriteria the list of drugs that have been passed in
     * @param hasSupTables whether DI_AUGMENTINTERACTIONS is in the database
     */
	private void loadSupDigTempTables(String drugInteractionCriteria, boolean hasSupTables) {

        // Collects every low level id, quoted and comma separated, for the IN clauses of the
        // augmented insert.
        StringBuilder all_lowlevel_drugs = new StringBuilder();

        SQLiteDatabase db = DatabaseTools.getDB();
        
        // The scratch table is created and cleared outside the transaction, so it stays empty when
        // the work below fails and rolls back. getDuplicateTherapy then finds no low level drugs.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_LowLevelDrugs (id INTEGER NOT NULL PRIMARY KEY, " +
        		"drug_id INTEGER, drug_name TEXT, drug_type INTEGER, low_level INTEGER, combo_id INTEGER" +
        		");");
        db.execSQL("DELETE FROM t_LowLevelDrugs");
        
        // Everything from here commits only if setTransactionSuccessful is reached.
        db.beginTransaction();
        
        try {
        	
        	String strSql;
        	
        	//split the pipe delimited drug ids
        	String [] drugs = drugInteractionCriteria.split("\\|");
            //cycle through each piece and create an object that holds this information
          	Vector<supDrugs> vec_drugs = new Vector<>();
        	supDrugs temp;
        	for (String currentDrugString : drugs) {
        		// Unlike toIdList, this does not skip empty pieces and it parses an int. An empty
        		// piece or a value beyond int range throws, and the catch below rolls back the
        		// whole loop.
        		int new_drug = Integer.parseInt(currentDrugString.trim().replace("'", ""));
        		temp = new supDrugs();
        		temp.initial_drug = new_drug;
        		//from the drugs object get the type

                strSql = "select drugtype as drugtype from DI_Drugs where drugid = '" + currentDrugString.trim().replace("'", "") + "';";

                // A drug id with no DI_Drugs row leaves the cursor without a row, so getInt throws
                // and the same rollback happens.
                Cursor cursor = DatabaseTools.getDB().rawQuery(strSql, null);
                cursor.moveToFirst();
                int drugType = cursor.getInt(cursor.getColumnIndex("drugtype"));
        		
                temp.intial_drug_type = drugType;

    	    	cursor.close();

        		
    	    	if (drugType != 0) { //not a plain drug must be a combo or a class
                    strSql = "select DRUGID_COMPONENT from DI_COMPONENTS where " +
                            "DRUGID_COMPOUND = '" + currentDrugString.trim().replace("'", "") + "'";

                    // A compound with no DI_COMPONENTS rows adds no low level drugs, so it gets no
                    // t_LowLevelDrugs row.
                    cursor = DatabaseTools.getDB().rawQuery(strSql, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                temp.low_level_drugs.addElement(Integer.toString(
                                        cursor.getInt(cursor.getColumnIndex("DRUGID_COMPONENT"))));
                            }
                            while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
    	    	}
    	    	else
    	    		temp.low_level_drugs.addElement(Integer.toString(temp.initial_drug));

        		vec_drugs.addElement(temp);
                    // One row goes in per low level drug. Selected combo 40 with components 5 and
                    // 8 gives rows (40,5) and (40,8), and plain drug 12 gives (12,12).
                    for (String lowLevel : temp.low_level_drugs)
                        db.execSQL("INSERT INTO t_LowLevelDrugs (drug_id, low_level) VALUES (" + temp.initial_drug + ", " + lowLevel + ");");
                    // Copies the selected drug's DI_Drugs type and name onto every row with that
                    // drug_id, e.g. both rows of drug 40.
                    db.execSQL("UPDATE t_LowLevelDrugs SET drug_type = (select b.drugtype from DI_Drugs b, " +
                    		"t_LowLevelDrugs a where b.drugid = " + temp.initial_drug + ")," +
                    		" drug_name = (select b.drugname from DI_Drugs b, " +
                    		"t_LowLevelDrugs a where b.drugid = " + temp.initial_drug + ") where" +
                    		" drug_id = " + temp.initial_drug + ";");

            }
        	
        	//builds the comma delimited, quoted list of low level drugs that have to be looked at for this kind of interaction
            for (supDrugs currentVec_drug : vec_drugs)
                for (String currentLow_level_drug : currentVec_drug.low_level_drugs)
                    all_lowlevel_drugs.append("'").append(currentLow_level_drug).append("',");

        	// Plain drugs (type 0) point low_level at themselves.
        	db.execSQL("UPDATE t_LowLevelDrugs SET low_level = drug_id where drug_type = 0;");
        	// Type 2 rows record the selected drug as combo_id. getDuplicateTherapy uses combo_id
        	// so that the combo, not its component, is named in the result.
        	db.execSQL("UPDATE t_LowLevelDrugs SET combo_id = drug_id where drug_type = 2;");
        	// Each component already has its own row. The scalar subquery only fills rows that
        	// still lack a low level drug.
        	db.execSQL("UPDATE t_LowLevelDrugs set low_level = (select b.drugid_component from " +
        			"di_components b where drug_id = b.drugid_compound) where drug_type > 0 and low_level is null;");

        	// Holds e.g. "'5','8','12'," until the trailing comma is cut.
        	String new_drugIds = all_lowlevel_drugs.toString();
        	//strips the last comma
            if (new_drugIds.endsWith(","))
                new_drugIds = new_drugIds.substring(0, new_drugIds.length() - 1);

            // Adds DI_AugmentInteractions pairs where both drugs are low level drugs of this
            // request and differ. They go in as type 2 rows with empty mechanism, direction and
            // effect, and with Sort1 the sum of the two ids. An augmented interaction whose two
            // drugs already appear as the subject and object component ids of an existing result,
            // in either order, is left out.
            strSql = "insert into DI_INTERACTION_RESULTS (Interaction_ID, SubjDrugID, " +
            			"SubjDrugName, SubjCompDrugID,  SubjCompDrugName, ObjDrugID, ObjDrugName, " +
            			"ObjCompDrugID, ObjCompDrugName,  InteractionType, MechID, Direction, Effect, " +
            			"Strength, Comment, Sort1, Sort2 ) SELECT 0 as Interaction_ID, DrugId1 as SubjDrugID, " +
            					"DrugName1 as SubjDrugName,-1 SubjCompDrugID, '' SubjCompDrugName," +
            					"DrugId2 as ObjDrugID,DrugName2 as ObjDrugName, -1 ObjCompDrugID, " +
            					"'' ObjCompDrugName, 2  InteractionType, '' as " +
            					"MechID, '' as Direction, '' Effect, Strength, Comment, " +
            					"(DrugId1 + DrugId2) Sort1, 0 Sort2 " +
            					"FROM [DI_AugmentInteractions] WHERE DrugID1 IN (" + new_drugIds + ")" +
            					"\tAND DrugID2 IN (" + new_drugIds + ") AND DrugID1 <> DrugID2 and " +
            					"Interaction_id not in (select distinct a.Interaction_id from  " +
            					"[DI_AugmentInteractions]  a, DI_INTERACTION_RESULTS b " +
            					"where DrugID1  IN (" + new_drugIds + ")" +
            					" AND DrugID2 IN (" + new_drugIds + ") and " +
            					"((DrugID1 =SubjCompDrugID and  DrugID2 = ObjCompDrugID)  or " +
            					"(DrugID2 =SubjCompDrugID and  DrugID1 = ObjCompDrugID))) ORDER BY " +
            					"Sort1 DESC, Sort2 DESC, InteractionType, MechID, Direction;";
            // With PGG on or without the supplemental table, t_LowLevelDrugs is still filled for
            // getDuplicateTherapy, but no augmented rows are added.
            if (!ObmemexAndroid.hasPGG && hasSupTables)
            	db.execSQL(strSql);

            // Reached only when every statement above succeeded. Otherwise endTransaction rolls
            // back the t_LowLevelDrugs rows and any augmented rows.
            db.setTransactionSuccessful();
        }
        catch (Exception ex) {	
        	// Errors are logged and not rethrown, so loadDigTempTables goes on to the duplicate
        	// therapy check.
        	String strMsg = ex.getMessage();
        	ObmemexAndroid.logManager.add("TableDrugInteractionResults.loadSupDigTempTables", strMsg);
        }
        finally {
            db.endTransaction();
        }
	}


    /**
     * Uses the low level drugs in t_LowLevelDrugs and the ATC codes from DUPLICATE_CLASSES
     * to find drugs that share a therapeutic class, and adds class duplicate therapy
     * results for them.
     * @param drugInteractionCriteria list of drugs associated with this result list
     */
	private void getDuplicateTherapy(String drugInteractionCriteria) {
		
        String strSql;
        SQLiteDatabase db = DatabaseTools.getDB();
        
        // t_ClassDrugs is rebuilt on every call, with one row per low level drug and matching
        // therapeutic class.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_ClassDrugs (id INTEGER NOT NULL PRIMARY KEY, " +
        		"drug_id INTEGER, low_level INTEGER, combo_id INTEGER, drug_atc TEXT, " +
        		"drug_name TEXT, class_name TEXT, atc TEXT);");

        db.execSQL("DELETE FROM t_ClassDrugs");
        
        // A class matches when its ATC code is a prefix of the drug's ATC code, is longer than 3
        // characters and has class_type 'T'. For example, class C09A and drug ATC C09AA02 give atc
        // C09A and drug_atc C09AA. DISTINCT removes repeats from the three-way join.
        strSql = "INSERT INTO t_ClassDrugs (drug_id, low_level, combo_id, drug_atc, class_name, atc)" +
        		" select distinct t.drug_id, a.DrugID, combo_id, substr(a.ATC,1,5), class_name, d.ATC from DUPLICATE_CLASSES d, " +
        		"DRUGS_ATC a, t_LowLevelDrugs t where d.ATC = substr(a.ATC, 1, length(d.ATC)) and class_type = 'T' and " +
        		"length(d.ATC) > 3 and a.DrugID = t.low_level;";
        db.execSQL(strSql);
        
        // When the same drug and low level drug matched both a 4-character class and a longer
        // class starting with it, the 4-character row is dropped. For example C09A goes when C09AA
        // is also present, so only the narrower class is compared.
        db.execSQL("DELETE FROM t_ClassDrugs where id in (select distinct a.id from t_ClassDrugs a, " +
        		"t_ClassDrugs b where a.drug_id = b.drug_id and a.low_level = b.low_level and length(a.ATC) < length(b.ATC) and " +
        		"a.ATC = substr(b.ATC, 1, 4));");

        // Order matters. This update sets every row, giving combo rows the combo's name and all
        // others null, and the next one fills those nulls from drug_id. Run the other way round,
        // this one would overwrite the names the other set.
        db.execSQL("UPDATE t_ClassDrugs set drug_name = (select d.DrugName from DI_Drugs d where " +
        		"t_ClassDrugs.combo_id = d.DrugID and t_ClassDrugs.combo_id is not NULL)");
        db.execSQL("UPDATE t_ClassDrugs set drug_name = (select d.DrugName from DI_Drugs d where " +
        		"t_ClassDrugs.drug_id = d.DrugID and t_ClassDrugs.combo_id is NULL) where drug_name is null;");
        // Pairs two rows in the same class and 5-character ATC group with different low level
        // drugs. a.drug_id < b.drug_id keeps each pair once and rules out two rows of one selected
        // drug, and when both rows come from combos the combos must differ. Each side is named by
        // its combo id when set, otherwise by its selected drug, with type 4 and fixed sort
        // values.
        db.execSQL("INSERT INTO DI_Interaction_Results (Interaction_ID, SubjDrugID, SubjDrugName, SubjCompDrugID, " +
        		"SubjCompDrugName, ObjDrugID, ObjDrugName, ObjCompDrugID, ObjCompDrugName, InteractionType, MechID, " +
        		"Direction, Effect, Strength, Comment, Sort1, Sort2) select 0 as Interaction_ID, IFNULL(a.combo_id, a.drug_id) as SubjDrugID, " +
        		"a.drug_name as SubjDrugName, -1 as SubCompDrugID, '' as SubComDrugName, IFNULL(b.combo_id, b.drug_id) as ObjDrugID, " +
        		"b.drug_name as ObjDrugName, -1 as ObjCompDrugID, '' as ObjComDrugName, 4 as InteractionType, 0 as MechID, " +
        		"'' as Direction, '' as Effect, 0 as Strength, 'Caution: Potential Class Duplicate Therapy' as Comment, 100000 " +
        		"as Sort1, 199000 as Sort2 from t_ClassDrugs a, t_ClassDrugs b where a.class_name = b.class_name and " +
        		"a.drug_atc = b.drug_atc and " +
        		"a.drug_id < b.drug_id and a.low_level <> b.low_level and ((a.combo_id is not null and b.combo_id is not null " +
        		"and a.combo_id <> b.combo_id) OR (a.combo_id is null) or (b.combo_id is null));");
        
        // Renames the subject and object of every row in the table from DI_Drugs, not only the new
        // ones. An id with no DI_Drugs row gets a null name.
        db.execSQL("UPDATE DI_Interaction_Results set SubjDrugName = (select d.drugname from di_drugs d " +
        		"where d.drugid = DI_Interaction_Results.SubjDrugID)");
        db.execSQL("UPDATE DI_Interaction_Results set ObjDrugName = (select d.drugname from di_drugs d " +
        		"where d.drugid = DI_Interaction_Results.ObjDrugID)");     
        
		
	}
	
	private Cursor selectDrugInteractionsCursor(String strSql)
	{
		// Returns null when the query throws. getDrugInteractionResultList then fails on the null
		// cursor and returns an empty list.
		Cursor c = null;
		try{
			// Strength values -6 to -2 are remapped to 1 to 5, so -4 becomes 3. Other values pass
			// through. Rows whose MechID has no DI_Mechanisms entry (class duplicates, augmented and
			// genomic rows) are kept with a null mechanism. Column positions 0 to 18 must match the
			// constructor call in getDrugInteractionResultList.
			strSql = "SELECT i.Interaction_ID, i.SubjDrugID, i.SubjDrugName, i.SubjCompDrugID, i.SubjCompDrugName, " +
					"i.ObjDrugID, i.ObjDrugName, i.ObjCompDrugID, i.ObjCompDrugName, i.InteractionType, i.MechID, " +
					"i.Direction, i.Effect, " +
						"case i.Strength when -6 then 1 when -5 then 2 when -4 then 3 when -3 then 4 when -2 " +
							"then 5 else i.Strength end, " +
					"i.Comment, i.Sort1, i.Sort2, m.MechScript, m.MechCode FROM " + TABLE_NAME + " i " +
					"LEFT JOIN DI_Mechanisms m on i.MechID = m.MechID ORDER BY strength DESC," +
						"Sort1 DESC, Sort2 DESC, InteractionType, i.MechID, Direction;";

			c = DatabaseTools.getDB().rawQuery(strSql, null);
						
		}
		catch(Exception ex){
		}
		return c;
	}
	
	/**
	 * Turns each row of the ordered query into a DataDrugInteractionResults with child text
	 * attached. It returns null, after setting ObmemexAndroid.drug1 and drug2, when a row's detail
	 * content starts with -1Error. On any other exception it returns the rows built so far.
	 */
	public Vector<DataDrugInteractionResults> getDrugInteractionResultList(String drugInteractionCriteria) {

		DataDrugInteractionResults currentResult = null;
		Vector<DataDrugInteractionResults> temp = new Vector<>();
		Cursor c = null;
		String resultMainContent;
		
		try {
			
			c = selectDrugInteractionsCursor(drugInteractionCriteria);
			
			
			c.moveToFirst();
			
			// An empty result set puts the cursor after the last row at once, so an empty vector
			// is returned.
			for (; !c.isAfterLast(); c.moveToNext()) {
				// Arguments follow the select's column positions 0 to 18. Positions 17 and 18 are
				// the mechanism script and code, which are null for rows with no DI_Mechanisms
				// match.
				currentResult = new DataDrugInteractionResults(
						c.getInt(0),
						c.getInt(1),
						c.getString(2), c.getInt(3), c.getString(4),
						c.getInt(5), c.getString(6), c.getInt(7), c.getString(8),
						c.getInt(9), c.getInt(10), c.getString(11), c.getString(12),
						c.getInt(13), c.getString(14),c.getInt(15), c.getInt(16),
						c.getString(17),c.getString(18));
				
						
					
					// A detail content starting with -1Error marks a row that cannot be shown, and
					// it ends the whole read.
					resultMainContent = currentResult.getDetailContent();
					
					if (!resultMainContent.startsWith("-1Error")) {

						StringBuilder child = new StringBuilder();

						//duplicate ingredients (3) and class duplicates (4) are handled separately
						if (ObmemexAndroid.hasPGG && currentResult.intType != InteractionType.SAME_COMPONENT && currentResult.intType != InteractionType.DUPLICATE_THERAPY) {
							
							
							// The child text gets the type header first, then the monograph
							// messages, then the level 5 note.
							if (currentResult.intType == InteractionType.PHARMACOKINETIC)
								child.append("<center>Pharmacokinetic Interaction</center><br>");
							if (currentResult.intType == InteractionType.PHARMACODYNAMIC)
								child.append("<center>Pharmacodynamic Interaction</center><br>");
							if (currentResult.intType == InteractionType.OTHER)
								child.append("<center>Other Interaction</center><br>");
							if (currentResult.intType == InteractionType.PHARMACOGENOMIC)
								child.append("<center>Pharmacogenomic Interaction</center><br>");

							String obj = currentResult.strObjectDrugName;
							// 0 is used when no genotype name matches the object drug name, and
							// with several matches the last one wins.
							int phenotype = 0;
							//find the selected genotype
							if (currentResult.intType == InteractionType.PHARMACOGENOMIC ) {
								for (Genotype geno : ObmemexAndroid.PGG_GenotypeList )
									if (geno.name.equals(obj))
										phenotype = geno.selectedPhenotype.phenotype;
							}
							
							// Empty messages are skipped so that no blank line break is added.
							ArrayList<String> messages = monographs.getEffectsForShortMessage (currentResult, obj,  phenotype );
							for (String message : messages)
								if (message.length() > 0)
									child.append(message).append("<br>");

							// Pharmacogenomic rows never get the contraindication sentence, even
							// at level 5.
							if (currentResult.intLevel == 5 && currentResult.intType != InteractionType.PHARMACOGENOMIC) {
								child.append("Contraindicated unless benefits outweigh risks and no alternatives available");
							}
							
						} else if (currentResult.intType == InteractionType.DUPLICATE_THERAPY){
							
							if (ObmemexAndroid.hasPGG)
								child.append("<center>Duplicate Therapy</center>");
							
							// This is the same fixed sentence that getDuplicateTherapy writes into
							// the Comment column.
							child.append("Caution: Potential Class Duplicate Therapy");
							
						} else if (currentResult.intType == InteractionType.SAME_COMPONENT){
							
							String subject;
							
							// A side that has a component name shows as "component (compound)".
							// For subject component X of compound Y and plain object X, the text
							// reads "X (Y) and X both contain X".
							if (currentResult.strSubjectCompDrugName.length() < 1)
								subject = currentResult.strSubjectDrugName;
							else
								subject = currentResult.strSubjectCompDrugName + " (" + currentResult.strSubjectDrugName + ")";
							
							String object;
							
							if (currentResult.strObjectCompDrugName.length() < 1)
								object = currentResult.strObjectDrugName;
							else
								object = currentResult.strObjectCompDrugName + " (" + currentResult.strObjectDrugName + ")";
							
							String commonDrug;
							
							// The common ingredient is taken from the object side: its component
							// name when ObjCompDrugId is not -1, otherwise the object drug name.
							if (currentResult.intObjectCompDrugId != -1)
								commonDrug = currentResult.strObjectCompDrugName;
							else
								commonDrug = currentResult.strObjectDrugName;
							
							if (ObmemexAndroid.hasPGG)
								child.append("<center>Duplicate Ingredient</center><br>");
							
							child.append(subject);
							child.append(" and ");
							child.append(object);
							child.append(" both contain ");
							child.append(commonDrug);
						} else
							child.append(resultMainContent);
						
						// Without PGG, rows of any type other than 3 and 4 take the detail content
						// unchanged as their child text.
						currentResult.setChild(child.toString());
						temp.add(currentResult);
					} else {
						// The cursor is closed before returning. The finally block closes it again
						// and ignores any error from that second close.
						c.close();

                        //get the drugs involved in the interaction
						ObmemexAndroid.drug1 = ""; //reset
						ObmemexAndroid.drug2 = ""; //reset
						// StringTokenizer treats each ';' as its own delimiter and drops empty
						// tokens. So "-1Error;;;DrugA;;;DrugB" yields -1Error, DrugA and DrugB,
						// giving drug1 DrugA and drug2 DrugB, and any later tokens are ignored.
						StringTokenizer tok = new StringTokenizer(resultMainContent, ";;;");
						while(tok.hasMoreTokens()){
							String strWord = tok.nextToken();
							if (!strWord.equals("-1Error")) {
								if (ObmemexAndroid.drug1.equals(""))
									ObmemexAndroid.drug1 = strWord;
								else if (ObmemexAndroid.drug2.equals(""))
									ObmemexAndroid.drug2 = strWord;
							}
						}

						// null signals that the list could not be built, and the two drug names
						// stay in ObmemexAndroid.
						return null;
					}
					
				}
			
		}catch (Exception ex) {
			// Any exception ends the loop, and the vector returned below holds only the rows
			// completed before it.
			String strMsg = currentResult != null ? currentResult.strMechName : null;
			
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}

		return temp;
	}

    /**
     * Rows here come from the queries in loadDigTempTables and its helpers, so no import insert
     * statement is given.
     */
    @Override
    public String getImportInsertString() {
        return "";
    }

    /**
     * Every call returns false, so import writes no record.
     */
    @Override
    public boolean importInsert(SQLiteStatement stmt, ObmemexData rec) {
	
		return false;
	}
	
	/**
	 * Loads one row by _id, passed as a bound parameter, and returns null when no row matches or
	 * the query fails. Strength is the stored value, not remapped to 1 to 5 as in the list query,
	 * and no mechanism columns are read.
	 */
	public DataDrugInteractionResults selectInteraction (String int_id) {
		DataDrugInteractionResults currentResult = new DataDrugInteractionResults();
		Cursor c = null;
		try {
			String sql = "select _id, Interaction_ID, SubjDrugID, SubjDrugName, SubjCompDrugID, " +
					"SubjCompDrugName, ObjDrugID, ObjDrugName, ObjCompDrugID, ObjCompDrugName, " +
					"InteractionType, MechID, Direction, Effect, Strength, " +
					"Comment, Sort1, Sort2 from " + TABLE_NAME + 
					" WHERE _id = ? limit 1";
			
			c = DatabaseTools.getDB().rawQuery(sql, new String[] { int_id });
			c.moveToFirst();
			
			if (!c.isAfterLast()) {
				currentResult.int_id = c.getInt(0);
				currentResult.intInteractionId = c.getInt(1);
				currentResult.intSubjectDrugId = c.getInt(2);
				currentResult.strSubjectDrugName = c.getString(3);
				currentResult.intSubjectCompDrugId = c.getInt(4);
				currentResult.strSubjectCompDrugName = c.getString(5);
				currentResult.intObjectDrugId = c.getInt(6);
				currentResult.strObjectDrugName = c.getString(7);
				currentResult.intObjectCompDrugId = c.getInt(8);
				currentResult.strObjectCompDrugName = c.getString(9);
				currentResult.intType = c.getInt(10);
				currentResult.intMechId = c.getInt(11);
				currentResult.strDirection = c.getString(12);
				currentResult.strEffect = c.getString(13);
				currentResult.intStrength = c.getInt(14);
				currentResult.strComment = c.getString(15);
				currentResult.intSort1 = c.getInt(16);
				currentResult.intSort2 = c.getInt(17);
			} else
				return null;
		} catch( Exception ex) {
			return null;
		} finally {
			if(c != null)
				c.close();
		}
		return currentResult;
	}

	
	
	/**
	 * Working record for one selected drug in loadSupDigTempTables. It holds the drug's id, its
	 * DI_Drugs drugtype, and, as strings, the ids of the low level drugs it stands for: its
	 * components, or itself when it is a plain drug.
	 */
	static class supDrugs {
		int initial_drug;
		Vector<String> low_level_drugs = new Vector<>();
		int intial_drug_type;
	}
}
