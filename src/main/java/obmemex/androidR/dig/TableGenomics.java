/*
 * Turns confirmed drug IDs and the chosen phenotypes into interaction rows, working entirely
 * through SQLite tables. GetGenomicsInteractions drives a fixed order of steps. It expands the
 * drugs to component IDs and rebuilds PGG_LabData with one row per enzyme. It writes the selected
 * phenotype IDs into that table and sets the rest to 0. It then rebuilds PGG_Results by joining
 * the master data against the lab table, adjusts URLs, directions and strengths, and appends rows
 * to DI_Interaction_Results. Each step reads the table the previous step wrote, so the order
 * cannot change; GetAllGenotypes and GetAllPhenotypesForGenotype supply genotype and phenotype
 * lists read from the enzyme and genotype tables.
 */
package obmemex.androidR.dig;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexAndroid;

class TableGenomics {
    public TableGenomics() {}

    /**
     * Quotes are stripped from the input because GetBaseDrugs places it bare inside IN (...); the
     * re-quoted list it returns is what PopulateTableForInteractions filters on.
     */
    public void GetGenomicsInteractions(String ConfirmedDrugIds){
        String LowerLevelDrugIds = GetBaseDrugs(ConfirmedDrugIds.replace("'",""));
        //Get the selected genotypic result values for each enzyme, add to PGG_LabData table
        PrepLabData();
        // Only genotypes with selectedIndex above 0 get a phenotype; the rest keep the null
        // phenotypeID that PrepLabData leaves, which CleanLabData then turns into 0.
        // GetAllPhenotypesForGenotype puts its NA entry, with ID 0, first in its list.
        for (Genotype g : ObmemexAndroid.PGG_GenotypeList){
            if (g.selectedIndex > 0)
                PopulateLabData(g.selectedPhenotype.phenotype,g.id);
        }

        CleanLabData();
        PopulateTableForInteractions(LowerLevelDrugIds);
        DebugGenomics();
        //Clean up the results.
        CleanPGGResults();

        // Reads the finished PGG_Results, so it must run after CleanPGGResults has set Direction
        // and Strength.
        InsertParsedInteractions();

    }
    /**
     * Returns every component ID of the given compounds, plus any given IDs that appear themselves
     * as components, each quoted and comma-joined; rows 12 and 40 give '12','40'. UNION removes
     * duplicates across both halves. Any exception returns the string as initialised, never a
     * partial list.
     */
    private String GetBaseDrugs(String ConfirmedDrugIds)
    {
        String lowestLevelDrugs = "";

        String sql = "select distinct drugid_component from di_components where drugid_compound in (" + ConfirmedDrugIds + ") "
                + "union select distinct drugid_component from di_components where drugid_component in (" + ConfirmedDrugIds + "); ";

        try (Cursor c = DatabaseTools.getDB().rawQuery(sql, null)) {
            c.moveToFirst();

            ArrayList<Integer> allResults = new ArrayList<>();

            //check if there are results before looping
            if (c.moveToFirst()) {
                do {
                    allResults.add(c.getInt(0));
                } while (c.moveToNext());
            }

            lowestLevelDrugs = "'" + TextUtils.join("','", allResults) + "'";

        } catch(Exception e) {}

        return lowestLevelDrugs;
    }
    /**
     * Clearing first and reinserting from PGG_Enzyme gives exactly one row per enzyme with a null
     * phenotypeID, so PopulateLabData can use a plain UPDATE and nothing from a previous run
     * survives.
     */
    private void PrepLabData() {
        //Set up the PGG_LabData table to process the genotypes against. At this point, loading empty values
        String sql = "DELETE FROM PGG_LabData; ";
        DatabaseTools.getDB().execSQL(sql);

        sql = "INSERT INTO PGG_LabData(geneID, GeneName) select enzID, enzCode from PGG_Enzyme; ";
        DatabaseTools.getDB().execSQL(sql);

    }
    /**
     * Values are concatenated straight into the SQL; a gene ID with no PGG_LabData row updates
     * nothing.
     */
    private void PopulateLabData(int ph, int gene) {
        String sql = "UPDATE PGG_LabData set phenotypeID = " + ph + " where geneID = " + gene;
        DatabaseTools.getDB().execSQL(sql);
    }
    /**
     * Must run after every PopulateLabData call. A 0 here makes the CASE in
     * PopulateTableForInteractions match no branch, so those genes produce rows with NULL
     * PGIDetails.
     */
    private void CleanLabData() {
        String sql = "";
        sql = "UPDATE PGG_LabData set phenotypeID = 0 where phenotypeID is null; ";
        DatabaseTools.getDB().execSQL(sql);

    }
    /**
     * Both loops only call getString on each row of PGG_RESULTS and t_LowLevelDrugs; nothing is
     * written, so the tables stay as they were.
     */
    private void DebugGenomics(){
        // Walks through the result tables reading every column; the values are not used
        Cursor c = null;
        try {
            c = DatabaseTools.getDB().rawQuery("SELECT * FROM PGG_RESULTS",null);
        } catch (Exception e) {
        }
        while (c.moveToNext()) {
            String T1 =  c.getString(0);
            String T2 =  c.getString(1);
            String T3 =  c.getString(2);
            String T4 =  c.getString(3);
            String T5 =  c.getString(4);
            String T6 =  c.getString(5);
            String T7 =  c.getString(6);
            String T8 =  c.getString(7);
            String T9 =  c.getString(8);
            String T10 =  c.getString(9);
            String T11 =  c.getString(10);
            String T12 =  c.getString(11);
            String T13 =  c.getString(12);
            String T14 =  c.getString(13);
            String T15 =  c.getString(14);
            String T16 =  c.getString(15);
            String T17 =  c.getString(16);
            String T18 =  c.getString(17);
            String T19 =  c.getString(18);
            String T20 =  c.getString(19);
            String T21 =  c.getString(20);
            String T22 =  c.getString(20);
        }
        c.close();
        try {
            c = DatabaseTools.getDB().rawQuery("SELECT * FROM t_LowLevelDrugs",null);
        } catch (Exception e) {
        }
        while (c.moveToNext()) {
            String T1 =  c.getString(0);
            String T2 =  c.getString(1);
            String T3 =  c.getString(2);
            String T4 =  c.getString(3);
            String T5 =  c.getString(4);
            String T6 =  c.getString(5);
            String T7 =  c.getString(5);
        }
        c.close();
    }
    /**
     * Rebuilds PGG_Results from scratch. Columns are filled by position, so PGIDetails receives
     * the CASE value: a lab phenotypeID of 3 copies a.Select3, while 0 or anything above 7 leaves
     * it NULL. Master rows count only if Direction is O or OD, Strength is one of the five listed
     * values, MechType is non-empty, the enzyme has a lab row and the drug is in the lowered ID
     * list.
     */
    private void PopulateTableForInteractions(String LowerLevelDrugIds){
        String sql;
        sql = "DELETE FROM PGG_Results; ";
        DatabaseTools.getDB().execSQL(sql);

        //Populate the results table from the imported and mapped PGG table.

        sql =  "INSERT INTO PGG_Results (IngrID, DrugName, Enzyme, Strength, Effect, MechType, PGGType, Phenotype, DecreasedLevel, IncreasedLevel, RiskOf, AltDrugs, AltCat, NoGeneInfo, PGIDetails, ClinicalInfo, Rate, URL, Direction) ";
        sql = sql + "SELECT c.DrugID, c.DrugName, a.MechanismOrEnzyme as Enzyme, a.Strength, '' as Effect, a.MechType, a.TypeAorP as PGGType, d.phenotypeID, a.DecreasedLevel, a.IncreasedLevel, '' as RiskOf, a.AlternativeDrugs, a.ObmemexDrugClass, a.NoGeneInfo, ";
        sql = sql + "CASE d.phenotypeID WHEN 1 THEN a.Select1 WHEN 2 THEN a.Select2 WHEN 3 THEN a.Select3 WHEN 4 THEN a.Select4 WHEN 5 THEN a.Select5 WHEN 6 THEN a.Select6 WHEN 7 THEN a.Select7 END as Selection, ";
        sql = sql + "a.ClinicalNotes as ClinicalInfo, '' as Rate, '' as URL, '' ";
        sql = sql + "FROM PGG_Master a, PGG_GenomicDrugsMapping b, DI_Drugs c, PGG_LabData d ";
        sql = sql + "WHERE a.pgg_id = b.pgg_id and b.drug_id = c.DrugID and a.Direction in ('O','OD') and a.Strength in (0,10,20,30,40) and Length(a.MechType) > 0 ";
        sql = sql + "and a.MechanismOrEnzyme = d.GeneName and c.DrugID in (" + LowerLevelDrugIds + "); ";

        DatabaseTools.getDB().execSQL(sql);
        // Phenotype normally already carries CleanLabData's 0; this keeps the later numeric
        // comparisons from meeting NULL.
        sql = "UPDATE PGG_Results set Phenotype = 0 where Phenotype is null; ";
        DatabaseTools.getDB().execSQL(sql);

        // Phenotype 4 rows are dropped except for APOE, so APOE rows are the only phenotype 4 rows
        // left, and no direction update touches them, leaving Direction empty.
        sql = "DELETE FROM PGG_Results where Phenotype = 4 and Enzyme != 'APOE'";
        DatabaseTools.getDB().execSQL(sql);

    }
    /**
     * Post-processes PGG_Results in place; several statements depend on running after earlier
     * ones.
     */
    private void CleanPGGResults(){
        String sql = "";
        // Each row first takes its URL from Drugs_MapTOCCategory, or an empty string if none
        // matches. The next statement fills only the still-empty ones from PGG_Alt_TOC_URL, and
        // where that has no match the subquery yields NULL.
        sql = "UPDATE PGG_Results set URL = ifnull((select b.URL from Drugs_MapTOCCategory b where IngrID = b.DrugID), ''); ";
        DatabaseTools.getDB().execSQL(sql);
        sql = "UPDATE PGG_Results set URL = (select b.URL from PGG_Alt_TOC_URL b where PGG_Results.IngrID = b.DrugID) where Length(URL) = 0; ";
        DatabaseTools.getDB().execSQL(sql);

        sql = "UPDATE PGG_Results set Direction = 'D' where Phenotype < 4 and Phenotype > 0 and PGGType = 'A'; ";
        DatabaseTools.getDB().execSQL(sql);
        sql = "UPDATE PGG_Results set Direction = 'I' where Phenotype < 4 and Phenotype > 0 and PGGType = 'P'; ";
        DatabaseTools.getDB().execSQL(sql);
        sql = "UPDATE PGG_Results set Direction = 'I' where Phenotype > 4 and PGGType = 'A'; ";
        DatabaseTools.getDB().execSQL(sql);
        sql = "UPDATE PGG_Results set Direction = 'D' where Phenotype > 4 and PGGType = 'P'; ";
        DatabaseTools.getDB().execSQL(sql);

        // Has to come after the direction updates: in SQLite a text value sorts above every
        // number, so a row already holding this text would satisfy Phenotype > 4.
        sql = "UPDATE PGG_Results set Phenotype = 'Gene Not Found' where Phenotype = 0";
        DatabaseTools.getDB().execSQL(sql);

        // Run in this order, a later match overwrites an earlier one, so details holding both LOC1
        // and LOC3 end with Strength -4. Rows with NULL PGIDetails match none of these.
        sql = "UPDATE PGG_Results set Strength = -6 where instr(PGIDetails,'LOC1') > 0; ";
        DatabaseTools.getDB().execSQL(sql);
        sql = "UPDATE PGG_Results set Strength = -5 where instr(PGIDetails,'LOC2') > 0; ";
        DatabaseTools.getDB().execSQL(sql);
        sql = "UPDATE PGG_Results set Strength = -4 where instr(PGIDetails,'LOC3') > 0; ";
        DatabaseTools.getDB().execSQL(sql);
        sql = "UPDATE PGG_Results set Strength = -3 where instr(PGIDetails,'LOC4') > 0; ";
        DatabaseTools.getDB().execSQL(sql);
        sql = "UPDATE PGG_Results set Strength = -2 where instr(PGIDetails,'LOC5') > 0; ";
        DatabaseTools.getDB().execSQL(sql);

    }
    /**
     * Joins t_LowLevelDrugs, which this class only reads, to PGG_Results on the low-level drug ID
     * and skips rows with NULL PGIDetails. Values land by position. Subject and object IDs are the
     * combo ID when present, otherwise the drug ID, and the enzyme name fills the object drug
     * name.
     */
    private void InsertParsedInteractions(){
        String s = "";
        try {
            s = "INSERT INTO DI_Interaction_Results (Interaction_ID, SubjDrugID, SubjDrugName, SubjCompDrugID, SubjCompDrugName, ";
            s = s + "ObjDrugID, ObjDrugName, ObjCompDrugID, ObjCompDrugName, InteractionType, MechID, Direction, Effect, Strength, Comment, Sort1, Sort2) ";
            s = s + "select 0 as Interaction_ID, ifnull(a.combo_id, a.drug_id) as SubjDrugID, a.drug_name as SubjDrugName, ";
            // When the row's drug is itself the low-level drug, the component ID is -1 and the
            // component name is empty; otherwise the component's ID and its DI_Drugs name are
            // used.
            s = s + "CASE when a.drug_id = a.low_level THEN -1 ELSE a.low_level END as SubCompDrugID, ";
            s = s + "CASE when a.drug_id <> a.low_level THEN (select DrugName from DI_Drugs where DrugID = a.low_level) ELSE '' END as SubCompDrugName, ";
            s = s + "ifnull(a.combo_id,a.drug_id) as ObjDrugID, Enzyme as ObjDrugName, -1 as ObjCompDrugID, '' as ObjCompDrugName, ";
            s = s + "5 as InteractionType, -2 as MechID, Direction, b.Effect, b.Strength, PGIDetails as Comment, ";
            s = s + "0 as Sort1, 0 as Sort2 ";
            s = s + "FROM t_LowLevelDrugs a, PGG_Results b where a.low_level = b.IngrID and b.PGIDetails is not null; ";

            DatabaseTools.getDB().execSQL(s);

        } catch (Exception e) {}
    }

    /**
     * Lists enzymes with showLab = 1 and a non-empty enzType, ordered by sortOrder then enzCode;
     * on any exception the rows read so far are returned.
     */
    public ArrayList<Genotype> GetAllGenotypes(){
        ArrayList<Genotype> r = new ArrayList<>();
        try (Cursor c = DatabaseTools.getDB().rawQuery(
                "SELECT enzID, enzCode from PGG_Enzyme where showLab = 1 and length(enzType) > 0 order by sortOrder, enzCode;",
                null)) {
            c.moveToFirst();
            if (c.moveToFirst()) {
                do {
                    Genotype na = new Genotype(c.getInt(0), c.getString(1));
                    r.add(na);
                } while (c.moveToNext());
            }
        } catch (Exception e){
        }

        return r;
    }
    /**
     * The NA entry with ID 0 always comes first, so the list is never empty. The enzyme code is
     * bound as a parameter, matching rows follow in type_id order, and an exception returns the
     * rows read so far.
     */
    public ArrayList<Phenotype> GetAllPhenotypesForGenotype(String GenotypeCode){
        ArrayList<Phenotype> r = new ArrayList<>();
        Phenotype na = new Phenotype("NA (Not Available)",0);
        r.add(na);

        String q = "SELECT a.type_long_value, a.type_id FROM PGG_GenoType a JOIN PGG_Enzyme b on a.enzyme_type = b.enzType where b.enzCode = ? order by type_id;";

        try (Cursor c = DatabaseTools.getDB().rawQuery(q,new String[]{GenotypeCode})) {
            c.moveToFirst();
            if (c.moveToFirst()) {
                do {
                    String p = c.getString(0);
                    int id  = c.getInt(1);
                    na = new Phenotype(p,id);
                    r.add(na);
                } while (c.moveToNext());
            }
        } catch (Exception e) {}
        return  r;
    }

}
