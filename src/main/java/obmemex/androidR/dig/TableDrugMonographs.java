/*
 * Builds drug-interaction monograph output from SQLite reference tables: a full HTML page for one
 * interacting pair, a short list of effect lines, and the subject and object PD strengths. For a
 * pair, the code first settles which name and id to use for each drug. It then searches genomics
 * results, PGG master, PK, PD pair and "other" interaction tables in that order, and the first hit
 * supplies strength, enzyme and mechanism code. Those values pick a message template, which is
 * filled with drug, enzyme and gene names and split into sentences. Branches keyed on intType (PK,
 * PD, OTHER, GENOMICS) then rewrite parts of those sentences. Most lookup helpers catch their own
 * failures and return null, an empty string or an empty list, which callers read as "not found".
 */
package obmemex.androidR.dig;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import obmemex.androidR.DatabaseTools;
import obmemex.androidR.DisplayController;
import obmemex.androidR.ObmemexAndroid;

/**
 * Holds no instance state, so one instance can serve any number of pairs; every method reads the
 * database afresh through DatabaseTools.getDB().
 */
class TableDrugMonographs {

    /**
     * Image file names for the direction arrows placed in the title HTML; a two-way name marks
     * directions where subject and object move opposite ways.
     */
    private static final String UpArrow = "DIUp.svg";
    private static final String DownUpArrow = "DIDownUp.svg";
    private static final String UpDownArrow = "DIUpDown.svg";
    private static final String DownArrow = "DIDown.svg";
    /**
     * Codes compared against DataDrugInteractionResults.intType; GENOMICS also acts as a
     * threshold, since any type below it takes the PGG template path and any type at or above it
     * takes the genomics path.
     */
    private static final int PK = 0, PD = 1, OTHER = 2, GENOMICS = 5;

    public TableDrugMonographs() {
    }


    /**
     * Returns a two-entry list, subject strength first and object strength second, read from the
     * PD table rows that selectPDFullData pairs for the interaction's mechanism and strength; an
     * entry is -1 when that side is not found.
     */
    public ArrayList<Integer> GetMonographStrengths(DataDrugInteractionResults dataDrugInteractionResults) {
        ArrayList<Integer> strengths = new ArrayList<>();

        // An empty compound name, or one equal to the base name, means no distinct compound, so
        // the base drug name becomes the lookup key; for example base "Alpha" with compound ""
        // gives "Alpha".
        String strObjectDrugName = dataDrugInteractionResults.strObjectCompDrugName;
        if (strObjectDrugName.length() < 1 || strObjectDrugName.equals(dataDrugInteractionResults.strObjectDrugName))
            strObjectDrugName = dataDrugInteractionResults.strObjectDrugName;

        String strSubjectDrugName = dataDrugInteractionResults.strSubjectCompDrugName;
        if (strSubjectDrugName.length() < 1 || strSubjectDrugName.equals(dataDrugInteractionResults.strSubjectDrugName))
            strSubjectDrugName = dataDrugInteractionResults.strSubjectDrugName;

        // The intStrength argument decides which strength bands selectPDFullData searches for each
        // side, so the same drug pair can give different strengths under different interaction
        // strengths.
        PDPair pdPair = selectPDFullData(strSubjectDrugName, strObjectDrugName,
                dataDrugInteractionResults.intMechId, dataDrugInteractionResults.intStrength);

        int strObject = -1;
        // A null pair or a missing side makes the field access throw; the empty catch then leaves
        // the -1 default in place.
        try {
            strObject = pdPair.dataObj.strength;
        } catch (Exception e2) {
        }
        int strSubject = -1;
        try {
            strSubject = pdPair.dataSubj.strength;
        } catch (Exception e2) {
        }

        // Subject is added before object, and callers read the list by index in that order.
        strengths.add(strSubject);
        strengths.add(strObject);

        return strengths;
    }


    /**
     * Builds the full HTML monograph page for one interaction. strEnzyme is the gene name shown on
     * genomics pages, and selectCol picks the PGG_Default column used when no genomics row text
     * applies. When no data source matches, the method returns a plain "No additional information"
     * sentence instead of HTML.
     */
    public String GetMonographData(DataDrugInteractionResults dataDrugInteractionResults, String strEnzyme, int selectCol) {

        int intSubjectCompDrugID = dataDrugInteractionResults.intSubjectCompDrugId;
        int intObjectCompDrugID = dataDrugInteractionResults.intObjectCompDrugId;
        String strSubjectCompDrugName = dataDrugInteractionResults.strSubjectCompDrugName;
        String strObjectCompDrugName = dataDrugInteractionResults.strObjectCompDrugName;
        String pasor;

        String objectDrugName;
        String subjectDrugName;

        // Two names are kept per drug: a display name shown as "Base (Compound)" when the compound
        // differs, and a lookup name used in queries. For example subject "Alpha" with compound
        // "Alpha HCl" gives display "Alpha (Alpha HCl)" and lookup "Alpha HCl".
        if ((strSubjectCompDrugName.length() < 1) || strSubjectCompDrugName.equals(dataDrugInteractionResults.strSubjectDrugName)) {
            subjectDrugName = dataDrugInteractionResults.strSubjectDrugName;
            strSubjectCompDrugName = dataDrugInteractionResults.strSubjectDrugName;
        } else
            subjectDrugName = dataDrugInteractionResults.strSubjectDrugName + " (" + strSubjectCompDrugName + ")";

        if ((strObjectCompDrugName.length() < 1) || strObjectCompDrugName.equals(dataDrugInteractionResults.strObjectDrugName)) {
            objectDrugName = dataDrugInteractionResults.strObjectDrugName;
            strObjectCompDrugName = dataDrugInteractionResults.strObjectDrugName;
        } else
            objectDrugName = dataDrugInteractionResults.strObjectDrugName + " (" + strObjectCompDrugName + ")";

        // A compound id of -1 means none was set, so the base id is used; these resolved ids feed
        // selectPGGData, isPASOR and GetAltCategoryForDrug.
        int intSubjectDrugID;
        int intObjectDrugID;
        if (intSubjectCompDrugID == -1)
            intSubjectDrugID = dataDrugInteractionResults.intSubjectDrugId;
        else
            intSubjectDrugID = intSubjectCompDrugID;

        if (intObjectCompDrugID == -1)
            intObjectDrugID = dataDrugInteractionResults.intObjectDrugId;
        else
            intObjectDrugID = intObjectCompDrugID;

        // The object drug name is passed as selectGenomicsData's Enzyme key with the subject
        // compound as DrugName, so a hit here means the object side is a gene row of PGG_Results.
        GenomicsData genomicsData = selectGenomicsData(dataDrugInteractionResults.strObjectDrugName, strSubjectCompDrugName);

        // -1 marks the SOR and LOC digits as not yet parsed, and strSubject -1 means no separate
        // subject strength was found, so strengthSelection is later derived by subtraction
        // instead.
        int sorGenomic = -1;
        int locGenomic = -1;
        int strength;
        int strSubject = -1;

        String typeAorPGenomic = "";

        String strEnzymeGenomic = "";

        String strMechCode = "";

        String decrLevelGenomic = "";

        String incrLevelGenomic = "";

        String riskOfGenomic = "";

        String altDrugsGenomic = "";

        String altCatagsGenomic = "";

        String clinicalNoteGenomic = "";

        String subjOrEither = "";

        String otherEffectDescription = "";

        String effectGenomic = "";

        String actionOriginal = "";

        String actionSecond = "";

        // Sources are tried in a fixed order and the first hit wins; each branch fills a different
        // subset of the locals below, and fields a branch does not set keep their empty-string
        // defaults.
        if (genomicsData != null) {

            strength = genomicsData.strength;
            typeAorPGenomic = genomicsData.typeAOrP;
            strEnzymeGenomic = genomicsData.mechEnzyme;

            // Only the exact directions "D" and "I" choose a genomics risk text; any other
            // direction code leaves riskOfGenomic empty, so no risk line is rendered.
            if (dataDrugInteractionResults.strDirection.equals("D"))
                riskOfGenomic = genomicsData.decreased;
            else if (dataDrugInteractionResults.strDirection.equals("I"))
                riskOfGenomic = genomicsData.increased;

            String strPGI = genomicsData.selection;
            sorGenomic = -1;
            try {
                // Takes the single character after the first "SOR" when it is followed by optional
                // spaces, a dash and "LOC". For example "x [SOR3 - LOC2]" gives "3". With no
                // match, replaceAll returns the whole text and parseInt fails, so the value stays
                // -1. "SOR12 - LOC" also stays -1, because "2" sits where the dash must be.
                sorGenomic = Integer.parseInt(strPGI.replaceAll(".*?SOR(.)\\s*-\\s*LOC.*", "$1"));
            } catch (NumberFormatException e2) {
                sorGenomic = -1;
            }
            locGenomic = -1;
            try {
                // Takes the single character right after the first "LOC"; "x [SOR3 - LOC2]" gives
                // 2, while text with no "LOC" fails to parse and stays -1.
                locGenomic = Integer.parseInt(strPGI.replaceAll(".*?LOC(.).*", "$1"));
            } catch (NumberFormatException e2) {
                locGenomic = -1;
            }

            if (strPGI.startsWith("D [SOR")) {
            }

            // Alternatives, alternate categories and the clinical note come only from a genomics
            // row; on every other path they stay empty and their page sections are skipped.
            altDrugsGenomic = genomicsData.altDrugs;
            altCatagsGenomic = genomicsData.altCat;
            clinicalNoteGenomic = genomicsData.clinical;
        } else {
            // The PGG master lookup needs both the object lookup name and the resolved object id,
            // together with the mechanism id of the interaction.
            PGGData pggData = selectPGGData(strObjectCompDrugName, dataDrugInteractionResults.intMechId, intObjectDrugID);

            if (pggData != null) {
                strength = pggData.strength;
                typeAorPGenomic = pggData.drugType;
                strEnzymeGenomic = pggData.mech;
                strMechCode = pggData.mechCode;
                incrLevelGenomic = pggData.increasedLevel;
                decrLevelGenomic = pggData.decreasedLevel;
            } else {
                // PK data supplies strength, type and mechanism only; the increased and decreased
                // level texts stay empty on this path, so no PK risk line can appear.
                PKData pkData = selectPKData(strObjectCompDrugName, dataDrugInteractionResults.intMechId);
                if (pkData != null) {
                    strength = pkData.strength;
                    typeAorPGenomic = pkData.drugType;
                    strEnzymeGenomic = pkData.mech;
                    strMechCode = pkData.mechCode;
                } else {
                    // strength starts at -1 here so a pair with a missing side does not leave it
                    // unassigned before the "other" lookup.
                    PDPair pdPair = selectPDFullData(strSubjectCompDrugName, strObjectCompDrugName,
                            dataDrugInteractionResults.intMechId, dataDrugInteractionResults.intStrength);
                    strength = -1;

                    // Both sides must be present. The object strength becomes the main strength
                    // and the subject strength is kept apart, so strengthSelection uses it
                    // directly instead of subtracting.
                    if ((pdPair.dataObj != null) && (pdPair.dataSubj != null)) {
                        strength = pdPair.dataObj.strength;
                        strEnzymeGenomic = pdPair.dataObj.mech;
                        strMechCode = pdPair.dataObj.mechCode;
                        strSubject = pdPair.dataSubj.strength;
                    } else {
                        String strSubjectWithBracketsForOther;
                        String strObjectWithBracketsForOther;
                        // Builds the inner part of an SQL IN list with quotes doubled. With
                        // subject "Alpha" in categories Cat1 and Cat2 it gives
                        // "Alpha','[Cat1]','[Cat2]", and selectOtherData wraps that into
                        // ('Alpha','[Cat1]','[Cat2]'). A drug with no categories gives
                        // ('Alpha','[]').
                        String subjPGGCategaryNew = getPGGClassForDrug(strSubjectCompDrugName);
                        String objectPGGCategaryNew = getPGGClassForDrug(strObjectCompDrugName);

                        strSubjectWithBracketsForOther = strSubjectCompDrugName.replace("'", "''") + "','[" + subjPGGCategaryNew + "]";
                        strObjectWithBracketsForOther = strObjectCompDrugName.replace("'", "''") + "','[" + objectPGGCategaryNew + "]";
                        OtherData otherData = selectOtherData(strSubjectWithBracketsForOther, strObjectWithBracketsForOther, dataDrugInteractionResults.intStrength, dataDrugInteractionResults.intMechId);
                        if (otherData != null) {
                            strength = otherData.strength;
                            strEnzymeGenomic = otherData.mech;
                            strMechCode = otherData.mechCode;
                            actionOriginal = otherData.action;
                            subjOrEither = otherData.subjOrEither;
                            // "S" rows describe the object drug alone and "E" rows describe both
                            // drugs; other codes leave otherEffectDescription empty, so the OTHER
                            // effect list omits it.
                            if (subjOrEither.equals("S"))
                                otherEffectDescription = objectDrugName + " " + otherData.description;
                            if (subjOrEither.equals("E"))
                                otherEffectDescription = "Both " + subjectDrugName + " and " + objectDrugName + " " + otherData.description;
                            effectGenomic = otherData.effect;
                            // Other-interaction rows carry no type letter, so "A" is forced for
                            // the template lookup in getPGGMessage.
                            typeAorPGenomic = "A";
                        } else {
                            // Reached only when all five sources miss; the caller receives this
                            // sentence in place of HTML.
                            return "No additional information is available at this time";
                        }
                    }
                }
            }
        }

        ArrayList<String> genomicsSelections;
        String message = "";
        String strDIP;
        int strengthSelection;
        String pdMechanismsObjectDrug = "";
        String pdMechanismsSubjectDrug = "";
        String riskForRiskofBoth = "";
        String actionSubject = "";
        String actionObject = "";
        String actionBoth = "";
        String actionThird = "";
        String pggRiskOfDecr;
        String pggRiskOfIncr;

        String levelOfConcernDescription = "";
        String sorDescription = "";

        strDIP = dataDrugInteractionResults.strDirection;

        // Without a separate subject strength, the subject part is the interaction strength minus
        // the object strength; for example intStrength 14 with object strength 3 gives
        // strengthSelection 11.
        if (strSubject == -1) {
            strengthSelection = dataDrugInteractionResults.intStrength - strength;
        } else {
            strengthSelection = strSubject;
        }

        // Folds directions into one letter unless they are exactly "DI" or "ID". For example "OI"
        // becomes "I" and "SD" becomes "D". Because "I" is tested first, a code holding both
        // letters in any other order becomes "I".
        if (strDIP.contains("I") && !strDIP.equals("DI") && !strDIP.equals("ID"))
            strDIP = "I";
        else if (strDIP.contains("D") && !strDIP.equals("DI") && !strDIP.equals("ID"))
            strDIP = "D";

        // OTHER interactions replace the direction with the row's S or E code, which the OTHER
        // branch switches on and which is also passed to getPGGMessage as the Direction value.
        if (dataDrugInteractionResults.intType == OTHER) {
            strDIP = subjOrEither;
        }

        // These mechanism codes override the type letter before the template lookup, so the
        // template row is selected by "R" or "X" instead of the type from the data row.
        if (strMechCode.equals("SCO1A2") || strMechCode.equals("OATP1A2"))
            typeAorPGenomic = "R";
        if (strMechCode.equals("PGP") || strMechCode.equals("OATP1B1") || strMechCode.equals("SLCO1B1"))
            typeAorPGenomic = "X";

        // Types below GENOMICS read a PGG_DIGDefault template keyed by strengths, type and
        // direction; genomics reads the row's own text or the PGG_Default fallback column.
        if (dataDrugInteractionResults.intType < GENOMICS) {
            message = getPGGMessage(strength, strengthSelection, typeAorPGenomic, strDIP, strMechCode, dataDrugInteractionResults.intStrength);
        } else {
            message = getGenomicsMessages(strength, strEnzyme, selectCol, strSubjectCompDrugName);
            // Genomics templates may carry the SOR/LOC marker themselves, so values not already
            // parsed from the genomics row are parsed here from the message with the same
            // patterns.
            if (message.contains("[SOR")) {
                if (sorGenomic == -1) {
                    sorGenomic = -1;
                    try {
                        sorGenomic = Integer.parseInt(message.replaceAll(".*?SOR(.)\\s*-\\s*LOC.*", "$1"));
                    } catch (NumberFormatException e) {
                        sorGenomic = -1;
                    }
                }
                if (locGenomic == -1) {
                    locGenomic = -1;
                    try {
                        locGenomic = Integer.parseInt(message.replaceAll(".*?LOC(.).*", "$1"));
                    } catch (NumberFormatException e2) {
                        locGenomic = -1;
                    }
                }
            }
        }

        // For PD interactions with a level above 21, the interaction strength is used as the LOC
        // key instead; for example intLevel 30 with intStrength 13 looks up LOC 13.
        int levelofConcern = dataDrugInteractionResults.intLevel;

        if (levelofConcern > 21) {
            if (dataDrugInteractionResults.intType == PD)
                levelofConcern = dataDrugInteractionResults.intStrength;
        }

        // A parsed genomics LOC digit replaces the level as the LOC key.
        if (dataDrugInteractionResults.intType == GENOMICS) {
            if (locGenomic > -1)
                levelofConcern = locGenomic;
        }

        // Returns either nothing or two entries, the severity text and an action, for this level
        // and type.
        genomicsSelections = getPGGLOCMessage(levelofConcern, dataDrugInteractionResults.intType);

        if (genomicsSelections.size() > 0)
            levelOfConcernDescription = genomicsSelections.get(0);

        // READI and REBDI take no table action here because their own block later fills the action
        // from the template sentences.
        if (genomicsSelections.size() > 1) {       // if it has action item add it to medicine action
            if (!strMechCode.equals("READI") && !strMechCode.equals("REBDI"))
                actionSecond = genomicsSelections.get(1);
        }

        // Genomics pages take the LOC description from PGG_Lookup by intLevel instead of from the
        // PGG_LOC row. The SOR description uses the parsed digit only when it is 1 to 5, and
        // otherwise falls back to intLevel.
        if (dataDrugInteractionResults.intType == GENOMICS) {
            levelOfConcernDescription = getGenomicsLOCMessage(dataDrugInteractionResults.intLevel);
            if ((sorGenomic != 1) && (sorGenomic != 2) && (sorGenomic != 3) && (sorGenomic != 4) && (sorGenomic != 5))
                sorDescription = getGenomicsSORMessage(dataDrugInteractionResults.intLevel);
            else
                sorDescription = getGenomicsSORMessage(sorGenomic);
        }

        // On genomics pages the object is the gene row, so the "Object Drug" placeholder shows the
        // subject drug. The double quotes around each placeholder keep the replacements apart; for
        // example "\"Drug\"" cannot match inside "\"Object Drug\"", because a space comes before
        // Drug there.
        if (dataDrugInteractionResults.intType != GENOMICS)
            message = message.replace("\"Object Drug\"", objectDrugName);
        else
            message = message.replace("\"Object Drug\"", subjectDrugName);
        message = message.replace("\"Subject Drug\"", subjectDrugName);
        message = message.replace("\"Enzyme\"", strEnzymeGenomic);
        message = message.replace("\"Object Drug's\"", objectDrugName + "'s");
        message = message.replace("\"Drug\"", subjectDrugName);
        message = message.replace("\"Gene\"", strEnzyme);
        // Drops template slots that are left unfilled, including their trailing period, so they do
        // not become sentences in the split below.
        message = message.replace("[Risk of {copy column if present}].", "");
        message = message.replace("[Alternative drugs include {copy column if present}].", "");

        // Splits on ". " into positional slots: 0 subject mechanism, 1 object mechanism, 2 effect,
        // 3 main action, 4 to 7 extra actions. A short template fills fewer slots. For example "A.
        // B. C" sets only the two mechanisms and the effect, and actionOriginal keeps any value
        // from the other-interaction row.
        String[] messageSentences = message.split("\\. ");

        if (messageSentences.length > 0)
            pdMechanismsSubjectDrug = messageSentences[0].trim();
        if (messageSentences.length > 1)
            pdMechanismsObjectDrug = messageSentences[1].trim();
        if (messageSentences.length > 2)
            effectGenomic = messageSentences[2].trim();
        if (messageSentences.length > 3)
            actionOriginal = messageSentences[3].trim();
        if (messageSentences.length > 4) {
            actionSubject = messageSentences[4].trim();
            // Any action sentence that still holds the SOR marker is blanked so the rating text is
            // not shown as an action; the same rule applies to the three slots below.
            if (actionSubject.contains("[SOR")) actionSubject = "";
        }
        if (messageSentences.length > 5) {
            actionObject = messageSentences[5].trim();
            if (actionObject.contains("[SOR")) actionObject = "";
        }
        if (messageSentences.length > 6) {
            actionBoth = messageSentences[6].trim();
            if (actionBoth.contains("[SOR")) actionBoth = "";
        }
        if (messageSentences.length > 7) {
            actionThird = messageSentences[7].trim();
            if (actionThird.contains("[SOR")) actionThird = "";
        }

        // Yields "pa" when DI_SOR lists the resolved id pair in either order and "p" otherwise;
        // the title and the Source of Recommendation section both show it.
        pasor = isPASOR(intSubjectDrugID, intObjectDrugID);

        String effectDisplay = "";
        String effectDisplayForTitle = "";
        String symbol = "";
        String titleDetails = "";
        String riskOfFin = "";

        // Routine for 0 - PK
        if (dataDrugInteractionResults.intType == PK) {
            // For these mechanism codes the title word is the opposite of the effect word. For
            // example "OD" gives effect "decreased" and title "increased", and the later block
            // builds "X is decreased by Y" and "Consider increased dosing of X". The raw direction
            // is used here, so codes outside these six leave the arrow empty.
            if ((strMechCode.equals("AIF")) || (strMechCode.equals("AIFH")) || (strMechCode.equals("IGPH")) ||
                    (strMechCode.equals("PTRB")) || (strMechCode.equals("READI")) || (strMechCode.equals("REBDI"))) {
                switch (dataDrugInteractionResults.strDirection) {
                    case "OD":
                    case "SD":
                    case "ED":
                        effectDisplayForTitle = "increased";
                        effectDisplay = "decreased";
                        symbol = DownArrow;
                        break;
                    case "OI":
                    case "SI":
                    case "EI":
                        effectDisplayForTitle = "decreased";
                        effectDisplay = "increased";
                        symbol = UpArrow;
                        break;
                }
            } else {
                // Other PK mechanisms use the folded direction; the two-way codes get the mixed
                // arrows, and an unrecognised code leaves the symbol empty so the title omits the
                // arrow image.
                switch (strDIP) {
                    case "DI":
                        effectDisplayForTitle = "decrease";
                        symbol = DownUpArrow;
                        break;
                    case "ID":
                        effectDisplayForTitle = "increase";
                        symbol = UpDownArrow;
                        break;
                    case "D":
                        effectDisplayForTitle = "decrease";
                        symbol = DownArrow;
                        break;
                    case "I":
                        effectDisplayForTitle = "increase";
                        symbol = UpArrow;
                        break;
                }
            }


            // A PK risk line needs a non-empty effect sentence and matching level text from the
            // PGG master row; on any other source path the level texts are empty, so riskOfFin
            // stays empty.
            if (effectGenomic.length() > 0) {
                if (effectDisplayForTitle.contains("increase"))
                    if (incrLevelGenomic.length() > 0)
                        riskOfFin = "Increased risk of: " + incrLevelGenomic;
                if (effectDisplayForTitle.contains("decrease"))
                    if (decrLevelGenomic.length() > 0)
                        riskOfFin = "Increased risk of: " + decrLevelGenomic;
            }

            // The rank image name comes from intLevel, so level 3 gives "rank3.svg"; the arrow
            // image is added only when a direction set a symbol.
            if (symbol.length() > 0) {
                titleDetails = "<img src=\"rank" + dataDrugInteractionResults.intLevel + ".svg\" height=\"20\" width=\"20\"> <img src=\"" + symbol + "\"> " + objectDrugName + " by " + subjectDrugName + " SOR: " + pasor;
            } else {
                titleDetails = "<img src=\"rank" + dataDrugInteractionResults.intLevel + ".svg\" height=\"20\" width=\"20\"> " + objectDrugName + " by " + subjectDrugName + " SOR: " + pasor;
            }

        }


        // for PD and build title for PD
        if (dataDrugInteractionResults.intType == PD) {

            // Set only for same-direction cases; opposite-direction cases leave it empty, which
            // the risk step below uses to choose the unclear-effect text.
            String effectPDObjectToPrint = "";

            switch (strDIP) {
                case "ID":
                    effectDisplay = "increases";
                    effectDisplayForTitle = "decreases";
                    symbol = UpDownArrow;
                    break;
                case "DI":
                    effectDisplay = "decreases";
                    effectDisplayForTitle = "increases";
                    symbol = DownUpArrow;
                    break;
                case "D":
                    effectDisplay = "decreases";
                    effectDisplayForTitle = "decreases";
                    symbol = DownArrow;
                    effectPDObjectToPrint = "decrease";
                    break;
                case "I":
                    effectDisplay = "increases";
                    effectDisplayForTitle = "increases";
                    symbol = UpArrow;
                    effectPDObjectToPrint = "increase";
                    break;
            }

            //Build strengthToPrint
            String strengthPDObjectToPrint;
            // Maps a strength to an adverb: 1 or 11 is "mildly", 2 or 12 is "moderately", 3 or 13
            // is "significantly", and any other value, including -1, falls back to "mildly". The
            // next switch applies the same map to the subject's strengthSelection.
            switch (strength) {
                case 1:
                case 11:
                    strengthPDObjectToPrint = "mildly";
                    break;
                case 2:
                case 12:
                    strengthPDObjectToPrint = "moderately";
                    break;
                case 3:
                case 13:
                    strengthPDObjectToPrint = "significantly";
                    break;
                default:
                    strengthPDObjectToPrint = "mildly";
                    break;
            }

            String strengthPDSubjectToPrint;
            switch (strengthSelection) {
                case 1:
                case 11:
                    strengthPDSubjectToPrint = "mildly";
                    break;
                case 2:
                case 12:
                    strengthPDSubjectToPrint = "moderately";
                    break;
                case 3:
                case 13:
                    strengthPDSubjectToPrint = "significantly";
                    break;
                default:
                    strengthPDSubjectToPrint = "mildly";
                    break;
            }


            // Both adverb switches assign a non-empty word in every case, so the mechanism lines
            // are rebuilt whenever the direction was recognised. For example "DI" gives "Subj
            // mildly decreases M" and "Obj mildly increases M".
            if ((effectDisplay.length() > 0) && (effectDisplayForTitle.length() > 0)) {

                if ((strengthPDObjectToPrint.length() > 0) && (strengthPDSubjectToPrint.length() > 0)) {
                    pdMechanismsSubjectDrug = subjectDrugName + " " + strengthPDSubjectToPrint + " " + effectDisplay + " " + strEnzymeGenomic;
                    pdMechanismsObjectDrug = objectDrugName + " " + strengthPDObjectToPrint + " " + effectDisplayForTitle + " " + strEnzymeGenomic;
                }

                if (effectDisplay.equals(effectDisplayForTitle) && effectPDObjectToPrint.length() > 0) {
                    effectGenomic = subjectDrugName + " and " + objectDrugName + " both " + effectPDObjectToPrint + " " + strEnzymeGenomic;
                }
            }

            // A null result makes the field access throw, and the catch turns it into "NA"; "NA"
            // also means no risk line is added.
            PDMechRisk pdMechRisk = getPDMechRisk(dataDrugInteractionResults.intMechId);

            pggRiskOfIncr = "NA";
            try {
                pggRiskOfIncr = pdMechRisk.bothIncr;
            } catch (Exception e) {
                pggRiskOfIncr = "NA";
            }
            pggRiskOfDecr = "NA";
            try {
                pggRiskOfDecr = pdMechRisk.bothDecr;
            } catch (Exception e) {
                pggRiskOfDecr = "NA";
            }
            // Same-direction cases choose the shared risk text. Opposite or unrecognised
            // directions replace the effect with an uncertainty sentence: intStrength 12 to 16
            // gives "not clear, use caution", and any other value gives the mixed-direction
            // sentence.
            if (effectPDObjectToPrint.contains("decrease")) {
                if (!pggRiskOfDecr.equals("NA"))
                    riskForRiskofBoth = "Increased risk of: " + pggRiskOfDecr;
            } else if (effectPDObjectToPrint.contains("increase")) {
                if (!pggRiskOfIncr.equals("NA"))
                    riskForRiskofBoth = "Increased risk of: " + pggRiskOfIncr;
            } else {
                if ((dataDrugInteractionResults.intStrength > 11) && (dataDrugInteractionResults.intStrength < 17)) {
                    effectGenomic = "Effect of interaction is not clear. Use caution.";
                } else {
                    effectGenomic = "One drug increases and the other drug decreases PDI Mechanism so net effect not clear";
                }
            }

            // Capitalises only the first letter of the mechanism name for the title, so
            // "SEROTONIN" becomes "Serotonin".
            String mechNameTitle = dataDrugInteractionResults.strMechName.substring(0, 1).toUpperCase() +
                    dataDrugInteractionResults.strMechName.substring(1).toLowerCase();

            if (symbol.length() > 0) {
                titleDetails = "<img src=\"rank" + dataDrugInteractionResults.intLevel + ".svg\" height=\"20\" width=\"20\"> <img src=\"" + symbol + "\"> " + mechNameTitle + ": " + subjectDrugName + " & " + objectDrugName + " SOR: " + pasor;

            } else {
                titleDetails = "<img src=\"rank" + dataDrugInteractionResults.intLevel + ".svg\" height=\"20\" width=\"20\"> " + mechNameTitle + ": " + subjectDrugName + " & " + objectDrugName + " SOR: " + pasor;
            }

        }

        // Routine for 2 - OTHER
        if (dataDrugInteractionResults.intType == OTHER) {
            // "S" rows phrase the mechanism from the object's side, and "E" or an empty code
            // phrases it as shared. Any other code replaces both mechanism lines and the effect
            // with generic "Other" text.
            switch (strDIP) {
                case "S":
                    pdMechanismsSubjectDrug = objectDrugName + " levels or effects are affected by " + strEnzymeGenomic;
                    pdMechanismsObjectDrug = subjectDrugName + " affects this drug by " + strEnzymeGenomic;
                    break;
                case "E":
                case "":
                    pdMechanismsSubjectDrug = subjectDrugName + " and " + objectDrugName + " both have similar mechanism of " + strEnzymeGenomic;
                    break;
                default:
                    pdMechanismsSubjectDrug = subjectDrugName + ": Interaction Mechanism is Other";
                    pdMechanismsObjectDrug = objectDrugName + ": Interaction Mechanism is Other";
                    effectGenomic = "Effect is Other";
                    break;
            }

            // An effect code of "it" or "ilt" prefixes the title with a toxicity label. A code
            // starting with "i" gives the up arrow and, with no action from the row, suggests
            // lower dosing of the object. A code starting with "d" does the reverse. OTHER titles
            // show a fixed SOR letter "a".
            String toxicity = "";
            switch (strDIP) {
                case "S":
                case "E":
                    if (dataDrugInteractionResults.strEffect.equals("it") || dataDrugInteractionResults.strEffect.equals("ilt"))
                        toxicity = "Toxicity risk ";
                    if (dataDrugInteractionResults.strEffect.startsWith("i")) {
                        if (actionOriginal.length() < 1)
                            actionOriginal = "Consider decreased dosing of " + objectDrugName;
                        symbol = UpArrow;
                    }

                    if (dataDrugInteractionResults.strEffect.startsWith("d")) {
                        if (actionOriginal.length() < 1)
                            actionOriginal = "Consider increased dosing of " + objectDrugName;
                        symbol = DownArrow;
                    }
                    break;
            }

            if (symbol.length() > 0) {
                titleDetails = "<img src=\"rank" + dataDrugInteractionResults.intLevel + ".svg\" height=\"20\" width=\"20\"> <img src=\"" + symbol + "\"> " + toxicity + subjectDrugName + " & " + objectDrugName + " SOR: " + "a";
            } else {
                titleDetails = "<img src=\"rank" + dataDrugInteractionResults.intLevel + ".svg\" height=\"20\" width=\"20\"> " + subjectDrugName + " & " + objectDrugName + " SOR: " + "a";
            }
        }

        // The phenotype line is prefixed with the gene name, and the genotype token is removed
        // from the template sentence.
        if (dataDrugInteractionResults.intType == GENOMICS) {
            pdMechanismsObjectDrug = strEnzyme + " " + pdMechanismsObjectDrug.replace(" {genotype}", "");
        }

        // For these codes the template sentences move to new roles: the object-mechanism sentence
        // becomes the action, the subject-mechanism sentence becomes the effect, and the mechanism
        // text becomes a shared-mechanism line.
        if (strMechCode.equals("READI") || strMechCode.equals("REBDI")) {
            actionOriginal = pdMechanismsObjectDrug;
            effectGenomic = pdMechanismsSubjectDrug;
            pdMechanismsSubjectDrug = subjectDrugName + " and " + objectDrugName + " both have similar mechanism of " + strEnzymeGenomic;
            pdMechanismsObjectDrug = "";
        }

        // These codes replace mechanism, effect and action with generated text that uses the title
        // and effect words chosen in the PK branch.
        if ((strMechCode.equals("AIF")) || (strMechCode.equals("AIFH")) || (strMechCode.equals("IGPH")) ||
                (strMechCode.equals("PTRB"))) {


            pdMechanismsSubjectDrug = objectDrugName + " level or effect is affected by " + strEnzymeGenomic;
            pdMechanismsObjectDrug = subjectDrugName + " affects " + strEnzymeGenomic;
            effectGenomic = objectDrugName + " is " + effectDisplay + " by " + subjectDrugName;
            actionOriginal = "Consider " + effectDisplayForTitle + " dosing of " + objectDrugName;
            // IGPH templates hold action text, so their first three sentences, earlier used as
            // mechanism lines, are reused as the three extra actions and the table action is
            // dropped. The other codes clear the extra actions instead.
            if (strMechCode.equals("IGPH")) {
                String[] messageSentences2 = message.split("\\. ");
                if (messageSentences2.length > 0)
                    actionSubject = messageSentences2[0].trim();
                if (messageSentences2.length > 1)
                    actionObject = messageSentences2[1].trim();
                if (messageSentences2.length > 2)
                    actionBoth = messageSentences2[2].trim();

                actionSecond = "";
            } else {
                actionSubject = "";
                actionObject = "";
                actionBoth = "";
            }
            actionThird = "";
        }

        // Routine to reset action from source if present
        if (dataDrugInteractionResults.intType == PK) {
            if (!strMechCode.equals("AIF") && !strMechCode.equals("AIFH") && !strMechCode.equals("IGPH") &&
                    !strMechCode.equals("PTRB") && !strMechCode.equals("READI") && !strMechCode.equals("REBDI") &&
                    (actionObject.length() > 0)) actionSecond = "";
        }

        String altDrugsSubject = "";
        String altDrugsObject = "";
        String altCatsSubject;
        String altCatsObject;

        // Alternative drug text comes from the table matching the interaction type; genomics pages
        // use the alternatives from the genomics row instead.
        if (dataDrugInteractionResults.intType == PK) {

            altDrugsSubject = GetAltDrugsForPK(strSubjectCompDrugName, strMechCode);
            altDrugsObject = GetAltDrugsForPK(strObjectCompDrugName, strMechCode);
        }

        if (dataDrugInteractionResults.intType == PD) {
            altDrugsSubject = GetAltDrugsForPD(strSubjectCompDrugName, strMechCode);
            altDrugsObject = GetAltDrugsForPD(strObjectCompDrugName, strMechCode);
        }

        if (dataDrugInteractionResults.intType == OTHER) {
            altDrugsSubject = GetAltDrugsForOtherSubject(strSubjectCompDrugName, strMechCode);
            altDrugsObject = GetAltDrugsForOtherObject(strObjectCompDrugName, strMechCode);
        }

        // Category alternatives are looked up by resolved id for every type, using the TOC mapping
        // table first and the fallback table after it.
        altCatsSubject = GetAltCategoryForDrug(intSubjectDrugID);
        altCatsObject = GetAltCategoryForDrug(intObjectDrugID);


        String title = "";
        String refTextSubject;
        String refTextObject;
        String refAHFSSubject = "";
        String refAHFSObject = "";
        String gVariantRec = "";


        if (dataDrugInteractionResults.intType == PK)
            title = "Pharmacokinetic ";
        if (dataDrugInteractionResults.intType == PD)
            title = "Pharmacodynamic ";
        if (dataDrugInteractionResults.intType == OTHER)
            title = "Other ";
        if (dataDrugInteractionResults.intType == GENOMICS)
            title = "Pharmacogenomic ";
        // Both PGG_XML references and AHFS references are fetched for each drug by lookup name;
        // each helper returns an empty string when there is no row.
        refTextSubject = getRefContent(strSubjectCompDrugName);

        refTextObject = getRefContent(strObjectCompDrugName);


        refAHFSSubject = getAHFSRef(strSubjectCompDrugName);
        refAHFSObject = getAHFSRef(strObjectCompDrugName);

        gVariantRec = getRefGenomics(strEnzyme);

        // Page shell: the shared meta header and the stylesheet named by DisplayController, loaded
        // from the app's asset folder.
        String flString = "<html><head>" + ObmemexAndroid.meta + "<link href='file:///android_asset/" + DisplayController.getCssFileName() + "' rel='stylesheet' type='text/css'></head><body>";

        // build the flmsg for the flath view
        String flmsg = flString + "<div>";
        flmsg = flmsg + "<p><b>" + title + " Interaction</b></p>";
        flmsg = flmsg + "<p/>";
        // Genomics pages name the drug and gene before the title, since their title details stay
        // empty.
        if (dataDrugInteractionResults.intType == GENOMICS) {
            flmsg = flmsg + "<p>DRUG: " + subjectDrugName + "</p>";
            flmsg = flmsg + "<p>GENE: " + strEnzyme + "</p>";
        }
        flmsg = flmsg + titleDetails;
        flmsg = flmsg + "<p><strong>Mechanism of Interaction</strong></p>";
        flmsg = flmsg + "<ul>";
        flmsg = flmsg + "<li>" + pdMechanismsSubjectDrug + "</li>";

        // Non-genomics pages add the second mechanism line only when it has text. Genomics pages
        // close the mechanism list and put the phenotype line under its own heading.
        if (dataDrugInteractionResults.intType != GENOMICS) {
            if (pdMechanismsObjectDrug.length() > 0)
                flmsg = flmsg + "<li>" + pdMechanismsObjectDrug + "</li>";
        } else {
            flmsg = flmsg + "</ul>";
            flmsg = flmsg + "<p><strong>Genetic Phenotype</strong></p>";
            flmsg = flmsg + "<ul>";
            flmsg = flmsg + "<li>" + pdMechanismsObjectDrug + "</li>";
        }
        flmsg = flmsg + "</ul>";
        flmsg = flmsg + "<strong>Effect</strong>";
        flmsg = flmsg + "<ul>";
        // The effect list collects whichever lines apply: the OTHER description, the effect
        // sentence, then the risk line that matches the interaction type; each is skipped when
        // empty.
        if (dataDrugInteractionResults.intType == OTHER && otherEffectDescription.length() > 0)
            flmsg = flmsg + "<li>" + otherEffectDescription + "</li>";
        if (effectGenomic.length() > 0)
            flmsg = flmsg + "<li>" + effectGenomic + "</li>";
        if (dataDrugInteractionResults.intType == PK)
            if (riskOfFin.length() > 0)
                flmsg = flmsg + "<li>" + riskOfFin + "</li>";
        if (dataDrugInteractionResults.intType == PD)
            if (riskForRiskofBoth.length() > 0)
                flmsg = flmsg + "<li>" + riskForRiskofBoth + "</li>";
        if (dataDrugInteractionResults.intType == GENOMICS)
            if (riskOfGenomic.length() > 0)
                flmsg = flmsg + "<li>Risk of " + riskOfGenomic + "</li>";

        flmsg = flmsg + "</ul>";

        // Non-genomics pages show the level here, and levels below 5 get the cumulative-effect
        // caution line; genomics pages show their level in the recommendation section further
        // down.
        if (dataDrugInteractionResults.intType != GENOMICS) {
            flmsg = flmsg + "<strong>Level of Concern</strong>";
            flmsg = flmsg + "<ul>";
            flmsg = flmsg + "<li>" + dataDrugInteractionResults.intLevel + ": " + levelOfConcernDescription + "</li>";
            if (dataDrugInteractionResults.intLevel < 5) {
                flmsg = flmsg + "<li>Caution: If other drug/drug or drug/gene interactions are present the result may be cumulative and the effect increased so drug dosing change or alternative drugs may be necessary" + "</li>";
            }
            flmsg = flmsg + "</ul>";
        }

        // Actions are listed in a fixed order: main action, first extra action, LOC table action
        // unless it reads "None", then the remaining extra actions.
        flmsg = flmsg + "<strong>Action</strong>";
        flmsg = flmsg + "<ul>";
        if (actionOriginal.length() > 0)
            flmsg = flmsg + "<li>" + actionOriginal + "</li>";
        if ((actionSubject.length() > 0))
            flmsg = flmsg + "<li>" + actionSubject + "</li>";
        if (actionSecond.length() > 0 && !actionSecond.equals("None"))
            flmsg = flmsg + "<li>" + actionSecond + "</li>";
        if (actionObject.length() > 0)
            flmsg = flmsg + "<li>" + actionObject + "</li>";
        if (actionBoth.length() > 0)
            flmsg = flmsg + "<li>" + actionBoth + "</li>";
        if (actionThird.length() > 0)
            flmsg = flmsg + "<li>" + actionThird + "</li>";
        // showing alternate drugs
        flmsg = flmsg + "<li>Alternative drugs to consider:";
        flmsg = flmsg + "<ul>";

        // Alternative lists are stored with "$" as a separator, so "A$B" renders as
        // "<li>A</li><li>B</li>". Object alternatives are listed before subject alternatives, and
        // a drug with neither list shows a "none found" item.
        if (dataDrugInteractionResults.intType != GENOMICS) {
            flmsg = flmsg + "<li><i>" + objectDrugName + "</i>:<ul>";
            if ((altDrugsObject.length() > 0) || (altCatsObject.length() > 0)) {
                if (altDrugsObject.length() > 0) {
                    altDrugsObject = altDrugsObject.replace("$", "</li><li>");
                    flmsg = flmsg + "<li>" + altDrugsObject + "</li>";
                }
                if (altCatsObject.length() > 0) {
                    altCatsObject = altCatsObject.replace("$", "</li><li>");
                    flmsg = flmsg + "<li>" + altCatsObject + "</li>";
                }
            } else {
                flmsg = flmsg + "<li>No alternative drugs found</li>";
            }
            flmsg = flmsg + "</ul></li>";

            flmsg = flmsg + "<li><i>" + subjectDrugName + "</i>:<ul>";
            if ((altDrugsSubject.length() > 0) || (altCatsSubject.length() > 0)) {
                if (altDrugsSubject.length() > 0) {
                    altDrugsSubject = altDrugsSubject.replace("$", "</li><li>");
                    flmsg = flmsg + "<li>" + altDrugsSubject + "</li>";
                }
                if (altCatsSubject.length() > 0) {
                    altCatsSubject = altCatsSubject.replace("$", "</li><li>");
                    flmsg = flmsg + "<li>" + altCatsSubject + "</li>";
                }
            } else {
                flmsg = flmsg + "<li>No alternative drugs found</li>";
            }
            flmsg = flmsg + "</ul></li>";
        }


        // Genomics alternatives use the same "$" separator; when both lists are empty nothing is
        // added under the heading.
        if (dataDrugInteractionResults.intType == GENOMICS) {
            if ((altDrugsGenomic.length() > 0) || (altCatagsGenomic.length() > 0)) {
                if (altDrugsGenomic.length() > 0) {
                    altDrugsGenomic = altDrugsGenomic.replace("$", "</li><li>");
                    flmsg = flmsg + "<li>" + altDrugsGenomic + "</li>";
                }
                if (altCatagsGenomic.length() > 0) {
                    altCatagsGenomic = altCatagsGenomic.replace("$", "</li><li>");
                    flmsg = flmsg + "<li>" + altCatagsGenomic + "</li>";
                }
            }
        }
        // Closes the nested alternatives list and the "Alternative drugs to consider" item.
        flmsg = flmsg + "</ul></li>";

        flmsg = flmsg + "</ul>";

        // The source-of-recommendation text follows pasor, except that OTHER interactions use a
        // fixed literature source "a".
        if (dataDrugInteractionResults.intType != GENOMICS) {
            flmsg = flmsg + "<strong>Source of Recommendation (SOR)</strong>";
            flmsg += "<ul>";
            if (dataDrugInteractionResults.intType == OTHER) {
                flmsg += "<li>a: drug/drug interaction in literature</li>";
            } else {
                if (pasor.equals("pa")) {
                    flmsg += "<li>pa: predicted and recognized drug/drug interaction based on pharmacokinetic or pharmacodynamic principles</li>";
                }
                if (pasor.equals("p")) {
                    flmsg += "<li>p: predicted drug/drug interaction based on pharmacokinetic or pharmacodynamic principles</li>";
                }
            }
        } else {
            // Genomics pages show the recommendation strength and level described by the SOR and
            // LOC lookups made earlier.
            flmsg = flmsg + "<strong>Strength of Recommendation" + "</strong>";
            flmsg = flmsg + "<ul>";
            flmsg = flmsg + "<li>" + sorGenomic + ": " + sorDescription + "</li>";
            flmsg = flmsg + "</ul>";

            flmsg = flmsg + "<strong>Level of Concern</strong>";
            flmsg = flmsg + "<ul>";
            flmsg = flmsg + "<li>" + dataDrugInteractionResults.intLevel + ": " + levelOfConcernDescription + "</li>";
            flmsg = flmsg + "</ul>";
        }
        // Only the genomics path fills the clinical note, so on the other paths this section is
        // skipped.
        if (clinicalNoteGenomic.length() > 0) {
            flmsg = flmsg + "<strong>Clinical Note</strong>";
            flmsg = flmsg + "<ul>";
            flmsg = flmsg + "<li>" + clinicalNoteGenomic + "</li>";
            flmsg = flmsg + "</ul>";
        }

        flmsg += "</ul>";

        // References are listed as object XML, subject XML, object AHFS, then subject AHFS.
        // Non-genomics pages add fixed textbook citations, one of them only when pasor is "pa" and
        // the type is not OTHER. Genomics pages add the gene's references.
        flmsg = flmsg + "<strong>References</strong>";
        flmsg += "<ol>";
        if (refTextObject.length() >0)
            flmsg += refTextObject;
        if (refTextSubject.length() >0)
            flmsg += refTextSubject;
        if (refAHFSObject.length() >0)
            flmsg += refAHFSObject;
        if (refAHFSSubject.length() >0)
            flmsg += refAHFSSubject;


        if ((dataDrugInteractionResults.intType != GENOMICS))
            if (pasor.equals("pa") && (dataDrugInteractionResults.intType != OTHER))
                flmsg = flmsg + "<li>Stockley's Drug Interactions. 11th Ed., Edited by Claire L. Preston, Pharmaceutical Press, 2016" + "</li>";
        if (dataDrugInteractionResults.intType != GENOMICS)
            flmsg = flmsg + "<li>Drug Interaction and Management 2014 (Drug Interactions Analysis and Management) Ninth Edition by Philip D. Hansten PharmD (Author), John R. Horn PharmD (Author) Hansten and Horne" + "</li>";

        if (dataDrugInteractionResults.intType == GENOMICS) {
            if (gVariantRec.length() > 0) {
                flmsg = flmsg + gVariantRec;
            }
        }

        flmsg += "</ol>";

        flmsg += "</div>";
        flmsg += "</body></html>";

        return flmsg;
    }

    /**
     * Produces the short-form effect lines for one interaction using the same name resolution,
     * source order and template step as GetMonographData. Per type it adds the effect and any risk
     * text, then the first part of the level-of-concern text. It returns an empty list when no
     * source matches.
     */
    public ArrayList<String> getEffectsForShortMessage(DataDrugInteractionResults dataDrugInteractionResults, String strEnzyme, int selectCol) {

        int intObjectCompDrugID = dataDrugInteractionResults.intObjectCompDrugId;
        String strSubjectCompDrugName = dataDrugInteractionResults.strSubjectCompDrugName;
        String strObjectCompDrugName = dataDrugInteractionResults.strObjectCompDrugName;

        String objectDrugName;
        String subjectDrugName;

        ArrayList<String> shortValues = new ArrayList<>();

        if ((strSubjectCompDrugName.length() < 1) || strSubjectCompDrugName.equals(dataDrugInteractionResults.strSubjectDrugName)) {
            subjectDrugName = dataDrugInteractionResults.strSubjectDrugName;
            strSubjectCompDrugName = dataDrugInteractionResults.strSubjectDrugName;
        } else
            subjectDrugName = dataDrugInteractionResults.strSubjectDrugName + " (" + strSubjectCompDrugName + ")";

        if ((strObjectCompDrugName.length() < 1) || strObjectCompDrugName.equals(dataDrugInteractionResults.strObjectDrugName)) {
            objectDrugName = dataDrugInteractionResults.strObjectDrugName;
            strObjectCompDrugName = dataDrugInteractionResults.strObjectDrugName;
        } else
            objectDrugName = dataDrugInteractionResults.strObjectDrugName + " (" + strObjectCompDrugName + ")";

        int intObjectDrugID;
        if (intObjectCompDrugID == -1)
            intObjectDrugID = dataDrugInteractionResults.intObjectDrugId;
        else
            intObjectDrugID = intObjectCompDrugID;

        GenomicsData genomicsData = selectGenomicsData(dataDrugInteractionResults.strObjectDrugName, strSubjectCompDrugName);

        int strength;
        int strSubject = -1;
        // Set by each branch that finds data; the one branch that finds nothing returns the empty
        // list at once.
        boolean gotData = false;
        String typeAorPGenomic = "";
        String strEnzymeGenomic = "";
        String strMechCode = "";
        String decrLevelGenomic = "";
        String incrLevelGenomic = "";
        String riskOfGenomic = "";
        String subjOrEither = "";
        String otherEffectDescription = "";
        String effectGenomic = "";

        if (genomicsData != null) {

            gotData = true;
            strength = genomicsData.strength;
            typeAorPGenomic = genomicsData.typeAOrP;
            strEnzymeGenomic = genomicsData.mechEnzyme;

            if (dataDrugInteractionResults.strDirection.equals("D"))
                riskOfGenomic = genomicsData.decreased;
            else if (dataDrugInteractionResults.strDirection.equals("I"))
                riskOfGenomic = genomicsData.increased;
        } else {
            PGGData pggData = selectPGGData(strObjectCompDrugName, dataDrugInteractionResults.intMechId, intObjectDrugID);

            if (pggData != null) {
                gotData = true;
                strength = pggData.strength;
                typeAorPGenomic = pggData.drugType;
                strEnzymeGenomic = pggData.mech;
                strMechCode = pggData.mechCode;
                incrLevelGenomic = pggData.increasedLevel;
                decrLevelGenomic = pggData.decreasedLevel;
            } else {
                PKData pkData = selectPKData(strObjectCompDrugName, dataDrugInteractionResults.intMechId);
                if (pkData != null) {
                    gotData = true;
                    strength = pkData.strength;
                    typeAorPGenomic = pkData.drugType;
                    strEnzymeGenomic = pkData.mech;
                    strMechCode = pkData.mechCode;
                } else {
                    PDPair pdPair = selectPDFullData(strSubjectCompDrugName, strObjectCompDrugName,
                            dataDrugInteractionResults.intMechId, dataDrugInteractionResults.intStrength);
                    strength = -1;

                    if ((pdPair.dataObj != null) && (pdPair.dataSubj != null)) {
                        gotData = true;
                        strength = pdPair.dataObj.strength;
                        strEnzymeGenomic = pdPair.dataObj.mech;
                        strMechCode = pdPair.dataObj.mechCode;
                        strSubject = pdPair.dataSubj.strength;
                    } else {

                        String strSubjectWithBracketsForOther;
                        String strObjectWithBracketsForOther;
                        String subjPGGCategaryNew = getPGGClassForDrug(strSubjectCompDrugName);
                        String objectPGGCategaryNew = getPGGClassForDrug(strObjectCompDrugName);

                        strSubjectWithBracketsForOther = strSubjectCompDrugName.replace("'", "''") + "','[" + subjPGGCategaryNew + "]";
                        strObjectWithBracketsForOther = strObjectCompDrugName.replace("'", "''") + "','[" + objectPGGCategaryNew + "]";

                        OtherData otherData = selectOtherData(strSubjectWithBracketsForOther, strObjectWithBracketsForOther, dataDrugInteractionResults.intStrength, dataDrugInteractionResults.intMechId);
                        if (otherData != null) {
                            gotData = true;
                            strength = otherData.strength;
                            strEnzymeGenomic = otherData.mech;
                            strMechCode = otherData.mechCode;
                            subjOrEither = otherData.subjOrEither;
                            if (subjOrEither.equals("S"))
                                otherEffectDescription = objectDrugName + " " + otherData.description;
                            if (subjOrEither.equals("E"))
                                otherEffectDescription = "Both " + subjectDrugName + " and " + objectDrugName + " " + otherData.description;
                            effectGenomic = otherData.effect;
                            typeAorPGenomic = "A";
                        } else {
                            return shortValues;
                        }
                    }
                }
            }
        }

        if (gotData) {


            ArrayList<String> genomicsSelections;
            String message = "";

            int strengthSelection;

            String levelOfConcernDescription = "";

            String strDIP = dataDrugInteractionResults.strDirection;


            // Same rule as the full page: a separate subject strength is used when found,
            // otherwise intStrength minus strength, for example 14 minus 3 gives 11.
            if (strSubject == -1)
                strengthSelection = dataDrugInteractionResults.intStrength - strength;
            else
                strengthSelection = strSubject;

            if (strDIP.contains("I") && !strDIP.equals("DI") && !strDIP.equals("ID"))
                strDIP = "I";
            else if (strDIP.contains("D") && !strDIP.equals("DI") && !strDIP.equals("ID"))
                strDIP = "D";


            if (dataDrugInteractionResults.intType == OTHER)
                strDIP = subjOrEither;

            if (strMechCode.equals("SCO1A2") || strMechCode.equals("OATP1A2"))
                typeAorPGenomic = "R";
            if (strMechCode.equals("PGP") || strMechCode.equals("OATP1B1") || strMechCode.equals("SLCO1B1"))
                typeAorPGenomic = "X";

            // Template choice matches the full page, so both outputs draw from the same template
            // rows.
            if (dataDrugInteractionResults.intType < GENOMICS) {
                message = getPGGMessage(strength, strengthSelection, typeAorPGenomic, strDIP, strMechCode, dataDrugInteractionResults.intStrength);
            } else
                message = getGenomicsMessages(strength, strEnzyme, selectCol, strSubjectCompDrugName);


            // The level key follows the full page, but the genomics LOC digit is not parsed here,
            // so genomics levels come only from intLevel.
            int levelofConcern = dataDrugInteractionResults.intLevel;

            if (levelofConcern > 21) {
                if (dataDrugInteractionResults.intType == PD)
                    levelofConcern = dataDrugInteractionResults.intStrength;
            }

            genomicsSelections = getPGGLOCMessage(levelofConcern, dataDrugInteractionResults.intType);

            if (genomicsSelections.size() > 0)
                levelOfConcernDescription = genomicsSelections.get(0);

            if (dataDrugInteractionResults.intType == GENOMICS) {
                levelOfConcernDescription = getGenomicsLOCMessage(dataDrugInteractionResults.intLevel);
            }

            if (dataDrugInteractionResults.intType != GENOMICS)
                message = message.replace("\"Object Drug\"", objectDrugName);
            else
                message = message.replace("\"Object Drug\"", subjectDrugName);
            message = message.replace("\"Subject Drug\"", subjectDrugName);
            message = message.replace("\"Enzyme\"", strEnzymeGenomic);
            message = message.replace("\"Object Drug's\"", objectDrugName + "'s");
            message = message.replace("\"Drug\"", subjectDrugName);
            message = message.replace("\"Gene\"", strEnzyme);
            message = message.replace("[Risk of {copy column if present}].", "");
            message = message.replace("[Alternative drugs include {copy column if present}].", "");

            String[] messageSentences = message.split("\\. ");

            // Only the effect sentence is used. READI and REBDI take the first sentence instead,
            // and split gives at least one element even for an empty message.
            if (messageSentences.length > 2)
                effectGenomic = messageSentences[2].trim();

            if ((strMechCode.equals("READI")) || (strMechCode.equals("REBDI"))) {
                effectGenomic = messageSentences[0].trim();
            }

            String effectDisplay = "";
            String effectDisplayForTitle = "";


            String drugDirectionObj = "";

            String effectPDObjectToPrint = "";


            String pggRiskOfDecr;
            String pggRiskOfIncr;
            String riskForRiskofBoth = "";

            // for 0 - PK
            if (dataDrugInteractionResults.intType == PK) {
                // The title word is set here, but the PK short list keys its risk text off the
                // effect sentence instead.
                if (strDIP.equals("I"))
                    effectDisplayForTitle = "increase";
                if (strDIP.equals("D"))
                    effectDisplayForTitle = "decrease";

                if (strDIP.equals("ID"))
                    effectDisplayForTitle = "increase";
                if (strDIP.equals("DI"))
                    effectDisplayForTitle = "decrease";

                // Uses the raw direction; "D" is tested after "I", so a code holding both letters,
                // such as "DI", ends as "decreased".
                if ((strMechCode.equals("AIF")) || (strMechCode.equals("AIFH")) || (strMechCode.equals("IGPH")) ||
                        (strMechCode.equals("PTRB"))) {

                    if (dataDrugInteractionResults.strDirection.contains("I"))
                        effectDisplay = "increased";

                    if (dataDrugInteractionResults.strDirection.contains("D"))
                        effectDisplay = "decreased";

                    effectGenomic = objectDrugName + " is " + effectDisplay + " by " + subjectDrugName;
                }

                // The effect is always added for PK, even when empty. The risk entry, possibly an
                // empty string, is added only when the effect has text, and it is chosen by the
                // words inside the effect sentence.
                shortValues.add(effectGenomic);
                if (effectGenomic.length() > 0) {
                    String riskOfFin = "";
                    if (effectGenomic.contains("increase"))
                        if (incrLevelGenomic.length() > 0)
                            riskOfFin = "Increased risk of: " + incrLevelGenomic;
                    if (effectGenomic.contains("decrease"))
                        if (decrLevelGenomic.length() > 0)
                            riskOfFin = "Increased risk of: " + decrLevelGenomic;
                    shortValues.add(riskOfFin);
                }
            }

            // for PD
            if (dataDrugInteractionResults.intType == PD) {

                // PD mirrors the full-page rules: only same-direction codes set the shared word
                // that the risk step needs.
                switch (strDIP) {
                    case "ID":
                        effectDisplay = "increases";
                        drugDirectionObj = "decreases";
                        break;
                    case "DI":
                        effectDisplay = "decreases";
                        drugDirectionObj = "increases";
                        break;
                    case "D":
                        effectDisplay = "decreases";
                        drugDirectionObj = "decreases";
                        effectPDObjectToPrint = "decrease";
                        break;
                    case "I":
                        effectDisplay = "increases";
                        drugDirectionObj = "increases";
                        effectPDObjectToPrint = "increase";
                        break;
                }


                if ((effectDisplay.length() > 0) && (drugDirectionObj.length() > 0)) {

                    if (effectDisplay.equals(drugDirectionObj)) {
                        effectGenomic = subjectDrugName + " and " + objectDrugName + " both " + effectPDObjectToPrint + " " + strEnzymeGenomic;
                    }
                }

                PDMechRisk pdMechRisk = getPDMechRisk(dataDrugInteractionResults.intMechId);

                pggRiskOfIncr = "NA";
                try {
                    pggRiskOfIncr = pdMechRisk.bothIncr;
                } catch (Exception e) {
                    pggRiskOfIncr = "NA";
                }
                pggRiskOfDecr = "NA";
                try {
                    pggRiskOfDecr = pdMechRisk.bothDecr;
                } catch (Exception e) {
                    pggRiskOfDecr = "NA";
                }
                if (effectPDObjectToPrint.contains("decrease")) {
                    if (!pggRiskOfDecr.equals("NA"))
                        riskForRiskofBoth = "Increased risk of: " + pggRiskOfDecr;
                } else if (effectPDObjectToPrint.contains("increase")) {
                    if (!pggRiskOfIncr.equals("NA"))
                        riskForRiskofBoth = "Increased risk of: " + pggRiskOfIncr;
                } else {
                    if ((dataDrugInteractionResults.intStrength > 11) && (dataDrugInteractionResults.intStrength < 17)) {
                        effectGenomic = "Effect of interaction is not clear. Use caution.";
                    } else {
                        effectGenomic = "One drug increases and the other drug decreases PDI Mechanism so net effect not clear";
                    }
                }

                // The PD list holds the effect and then the risk text, which is added only when
                // one was chosen.
                shortValues.add(effectGenomic);
                if (riskForRiskofBoth.length() > 0)
                    shortValues.add(riskForRiskofBoth);
            }

            // for 2 - OTHER
            if (dataDrugInteractionResults.intType == OTHER) {
                // Only S and E codes keep the effect from the other-interaction row; any other
                // code gets generic "Other" text.
                switch (strDIP) {
                    case "S":
                    case "E":
                        break;
                    default:
                        effectGenomic = "Effect is Other";
                        break;
                }

                if (otherEffectDescription.length() > 0)
                    shortValues.add(otherEffectDescription);

                shortValues.add(effectGenomic);
            }

            // The genomics entry holds the template effect sentence and, when the direction chose
            // one, the risk text.
            if (dataDrugInteractionResults.intType == GENOMICS) {
                shortValues.add(effectGenomic);
                if (riskOfGenomic.length() > 0)
                    shortValues.add("Risk of " + riskOfGenomic);
            }

            // Keeps only the text before the first "</li>", so "Severe</li><li>More" becomes
            // "Severe"; an empty description adds an empty entry.
            shortValues.add(levelOfConcernDescription.replaceAll("</li>.*", "").trim());

        }
        return shortValues;
    }

    /**
     * Reads the first PGG_Results row for the gene and drug; the first argument is matched against
     * the Enzyme column. With no row, reading from the cursor throws, the catch leaves the result
     * null, and the caller moves to the next source.
     */
    private GenomicsData selectGenomicsData(String strEnzyme, String strSubjectCompDrugName) {
        GenomicsData genomicsData = null;
        String sql = "SELECT IngrID, DrugName, Enzyme, Strength, MechType, PGGType, Phenotype, DecreasedLevel, " +
                "IncreasedLevel, RiskOf, AltDrugs, AltCat, NoGeneInfo, PGIDetails, ClinicalInfo, Rate, Direction, OverwriteSOR, URL, Effect " +
                "FROM PGG_Results WHERE Enzyme = ? AND DrugName = ?;";
        Cursor cursor = null;

        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strEnzyme, strSubjectCompDrugName});
            cursor.moveToFirst();
            int IngrID = cursor.getInt(0);
            String DrugName = cursor.getString(1);
            String Enzyme = cursor.getString(2);
            int Strength = cursor.getInt(3);
            String MechType = cursor.getString(4);
            String PGGType = cursor.getString(5);
            String Phenotype = cursor.getString(6);
            String DecreasedLevel = cursor.getString(7);
            String IncreasedLevel = cursor.getString(8);
            String RiskOf = cursor.getString(9);
            String AltDrugs = cursor.getString(10);
            String AltCat = cursor.getString(11);
            // Column 12 is skipped, and the selection text for the SOR/LOC parsing comes from
            // PGIDetails.
            String PGIDetails = cursor.getString(13);
            String ClinicalInfo = cursor.getString(14);
            genomicsData = new GenomicsData(IngrID, DrugName, Enzyme, Strength, MechType, PGGType, Phenotype,
                    DecreasedLevel, IncreasedLevel, RiskOf, AltDrugs, AltCat, PGIDetails, ClinicalInfo);

        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return genomicsData;
    }

    /**
     * Joins master rows to the drug mapping, the drug name and the mechanism. It keeps only rows
     * whose direction is O or OD, whose enzyme equals the mechanism code, and whose mapped drug id
     * matches. The first row wins and null means none.
     */
    private PGGData selectPGGData(String strObjectCompDrugName, int mechID, int drugID) {
        PGGData pggData = null;
        String sql = "SELECT a.MechanismOrEnzyme, b.Drug_ID, c.DrugName, a.Direction, a.Strength, a.TypeAOrP, " +
                "d.MechScript, d.MechCode, ifnull(a.DecreasedLevel,''), ifnull(a.IncreasedLevel,'') " +
                "FROM PGG_Master a " +
                "JOIN PGG_GenomicDrugsMapping b on a.PGG_ID = b.PGG_ID " +
                "JOIN DI_Drugs c on c.DrugName = ? " +
                "JOIN DI_Mechanisms d on d.MechID = " + mechID + " " +
                "WHERE a.Direction IN ('O','OD') " +
                "AND a.MechanismOrEnzyme = d.MechCode " +
                "AND b.Drug_ID = " + drugID;

        Cursor cursor = null;


        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strObjectCompDrugName});
            cursor.moveToFirst();

            int drugID1 = cursor.getInt(1);
            // The returned name is the caller's lookup name, not a column value.
            String drugName = strObjectCompDrugName;
            String direction = cursor.getString(3);
            int strengthInt = cursor.getInt(4);
            String drugType = cursor.getString(5);
            // An empty type letter defaults to "A" so a template row can still be matched by type.
            if (drugType.length() < 1)
                drugType = "A";
            String mech = cursor.getString(6);
            String mechCode = cursor.getString(7);
            String decreasedLevel = cursor.getString(8);
            String increasedLevel = cursor.getString(9);


            pggData = new PGGData(mech, mechCode, drugID1, drugName, direction, strengthInt, drugType, decreasedLevel, increasedLevel);
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return pggData;
    }

    /**
     * Looks for a PK row of the object drug under the given mechanism, first restricted to
     * directions containing "O" with type fixed to "A". If none, it retries without that filter
     * and reads the row's own type. Name matches ignore case, and a miss on both queries returns
     * null.
     */
    private PKData selectPKData(String strObjectCompDrugName, int mechID) {
        PKData pkData = null;
        Cursor cursor = null;

        String sql = "SELECT a.Drug, b.DrugID, a.Strength, 'A' as ObjType, a.Mechanism, c.MechScript, c.MechCode " +
                "FROM PGG_PK a " +
                "JOIN DI_Drugs b on a.Drug = b.DrugName COLLATE NOCASE " +
                "JOIN DI_Mechanisms c on c.MechCode = a.Mechanism " +
                "WHERE a.Drug = ? COLLATE NOCASE " +
                "and a.Direction like '%O%' and c.MechID = " + mechID;

        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strObjectCompDrugName});
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                String drugName = cursor.getString(0);
                int drugID = cursor.getInt(1);
                int strength = cursor.getInt(2);
                String drugType = cursor.getString(3);
                // The mechanism text is MechScript from the mechanism table; the raw Mechanism
                // column at index 4 is not read.
                String mechanism = cursor.getString(5);
                String mechCode = cursor.getString(6);

                pkData = new PKData(mechanism, mechCode, drugID, drugName, strength, drugType);
            } else {
                // try again without the filter on direction
                sql = "SELECT a.Drug, b.DrugID, a.Strength, TypeAOrP, a.Mechanism, c.MechScript, c.MechCode " +
                        "FROM PGG_PK a " +
                        "JOIN DI_Drugs b on a.Drug = b.DrugName COLLATE NOCASE " +
                        "JOIN DI_Mechanisms c on c.MechCode = a.Mechanism " +
                        "WHERE a.Drug = ? COLLATE NOCASE " +
                        "and c.MechID = " + mechID;

                // The first cursor is closed before the retry so only one cursor is open at a
                // time.
                cursor.close();
                cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strObjectCompDrugName});
                cursor.moveToFirst();

                String drugName = cursor.getString(0);
                int drugID = cursor.getInt(1);
                int strength = cursor.getInt(2);
                String drugType = cursor.getString(3);
                String mechanism = cursor.getString(5);
                String mechCode = cursor.getString(6);

                pkData = new PKData(mechanism, mechCode, drugID, drugName, strength, drugType);

            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();

        }
        return pkData;
    }

    /**
     * Finds the PD rows for subject and object under one mechanism, using strength bands chosen
     * from intStrength. Below 7 both sides need strength under 4, and above 21 both need strength
     * over 10. From 7 to 21 the bands depend on the two drugs' highest PD strengths.
     */
    private PDPair selectPDFullData(String strSubjectCompDrugName, String strObjectCompDrugName, int intMechId, int intStrength) {

        PDPair pdPair = null;

        String subjStrengthClause = "Strength > 10";
        String objStrengthClause = "Strength < 4";

        Cursor cursor = null;

        if (intStrength < 7) {
            subjStrengthClause = "Strength < 4";
        } else if (intStrength <= 21) {
            String sql = "select max(Strength) from PGG_PD where Drug = ? COLLATE NOCASE";
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strSubjectCompDrugName});
            cursor.moveToFirst();
            int subjMaxStrength = cursor.getInt(0);
            cursor.close();
            sql = "select max(Strength) from PGG_PD where Drug = ? COLLATE NOCASE";
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strObjectCompDrugName});
            cursor.moveToFirst();
            int objMaxStrength = cursor.getInt(0);
            cursor.close();
            // For example subject max 13 and object max 3 makes the subject search under 4 and the
            // object over 10. Subject max 2 and object max 13 keeps the defaults: subject over 10
            // and object under 4.
            if (objMaxStrength <= subjMaxStrength || objMaxStrength <= 10) {
                subjStrengthClause = "Strength < 4";
                objStrengthClause = "Strength > 10";
            }
        } else {
            objStrengthClause = "Strength > 10";
        }

        PDData pdData1 = null;
        PDData pdData2 = null;


        // One UNION query returns both roles, tagged by a literal Role column; when a role has
        // several rows, the last one read wins.
        String sqlPDFull = "SELECT 'Subject' as Role, a.Direction, a.Strength, a.AltDrugs, b.MechScript, b.MechCode " +
                "FROM PGG_PD a " +
                "JOIN DI_Mechanisms b on a.Mechanism = b.MechCode " +
                "WHERE a.Drug = ? COLLATE NOCASE " +
                "AND b.MechID = " + intMechId + " " +
                "AND " + subjStrengthClause + " " +
                "UNION " +
                "SELECT 'Object' as Role, a.Direction, a.Strength, a.AltDrugs, b.MechScript, b.MechCode " +
                "FROM PGG_PD a " +
                "JOIN DI_Mechanisms b on a.Mechanism = b.MechCode " +
                "WHERE a.Drug = ? COLLATE NOCASE " +
                "AND b.MechID = " + intMechId + " " +
                "AND " + objStrengthClause;

        try {

            cursor = DatabaseTools.getDB().rawQuery(sqlPDFull, new String[]{strSubjectCompDrugName, strObjectCompDrugName});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String role = cursor.getString(0);
                String direction = cursor.getString(1);
                int strength = cursor.getInt(2);
                String altDrugs = cursor.getString(3);
                String mechScript = cursor.getString(4);
                String mechCode = cursor.getString(5);


                if (role.equals("Subject"))
                    pdData1 = new PDData(mechScript, mechCode, direction, altDrugs, strength);
                if (role.equals("Object"))
                    pdData2 = new PDData(mechScript, mechCode, direction, altDrugs, strength);

                cursor.moveToNext();
            }
            // The pair is built even when one or both sides are null, and callers check each side.
            pdPair = new PDPair(pdData1, pdData2);

        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();

        }

        return pdPair;
    }

    /**
     * Needs an exact strength match and the mechanism id, and takes the first matching row; with
     * no row the read throws and the result stays null.
     */
    private OtherData selectOtherData(String strSubjectCompDrugName, String strObjectCompDrugName, int intStrength, int intMechId) {
        OtherData otherData = null;

        // the drug arguments are pre-built quoted IN lists of drug name and categories
        String sql = "SELECT c.Description, b.MechScript, a.Strength, a.Effect1, a.Action, a.SubjOrEither, b.MechCode " +
                "FROM PGG_OtherInteractions a " +
                "JOIN DI_Mechanisms b on a.Mech = b.MechCode " +
                "JOIN PGG_Lookup c on a.Effect = c.Code " +
                "WHERE SubjDrug IN ('" + strSubjectCompDrugName + "') " +
                "and ObjDrug IN ('" + strObjectCompDrugName + "') " +
                "and a.Strength = " + intStrength + " " +
                "and b.MechID = " + intMechId;
        Cursor cursor = null;

        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, null);
            cursor.moveToFirst();

            String description = cursor.getString(0);
            String mech = cursor.getString(1);
            String mechCode = cursor.getString(6);
            int strength = cursor.getInt(2);
            String effect1 = cursor.getString(3);
            String action = cursor.getString(4);
            String subjOrEither = cursor.getString(5);

            otherData = new OtherData(mech, mechCode, description, effect1, action, subjOrEither, strength);

        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();

        }

        return otherData;
    }


    private String getPGGMessage(int strength, int strengthSelection, String typeAorPGenomic, String strDirection, String strEnzyme, int intStrength) {
        String message = "";
        Cursor cursor = null;
        String sql = "";
        String[] args = null;

        if (typeAorPGenomic.equals("P") || strEnzyme.equals("OATP1A2")) {

            if (strDirection.equals("D")) {
                strDirection = "I";
            } else if (strDirection.equals("I")) {
                strDirection = "D";
            }
        }

        switch (strEnzyme) {
            // IGPH rows are matched by both strengths under type 'I' without a direction, and
            // READI or REBDI rows only by the interaction strength under type 'E'.
            case "IGPH":
                sql = "SELECT Message from PGG_DIGDefault WHERE ObjectStrength = " + strength + " AND SubjectStrength = " + strengthSelection +
                        " AND DrugType = 'I';";
                break;
            case "READI":
            case "REBDI":
                sql = "SELECT Message from PGG_DIGDefault WHERE ObjectStrength = " + intStrength +
                        " AND DrugType = 'E';";
                break;
            default:
                sql = "SELECT Message from PGG_DIGDefault WHERE ObjectStrength = " + strength + " AND SubjectStrength = " +
                        strengthSelection + " AND DrugType = ? AND Direction = ?;";
                // Only the default shape binds arguments; the other shapes pass null, since their
                // values are written into the SQL.
                args = new String[]{typeAorPGenomic, strDirection};
                break;
        }


        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, args);
            cursor.moveToFirst();
            message = cursor.getString(0);
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();

        }
        return message;
    }

    /**
     * Returns the severity message and action for a level and interaction type. With no row, the
     * first read throws before anything is added, so the list has either two entries or none.
     */
    private ArrayList<String> getPGGLOCMessage(int locinforGene, int typeOfMonogaph) {

        ArrayList<String> returnedMessages = new ArrayList<>();

        String sql = "SELECT SeverityMessage, Action FROM PGG_LOC WHERE LOC = " + locinforGene + " AND IntType = " + typeOfMonogaph;
        Cursor cursor = null;

        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, null);
            cursor.moveToFirst();
            returnedMessages.add(cursor.getString(0));
            returnedMessages.add(cursor.getString(1));
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();

        }
        return returnedMessages;
    }

    /**
     * Gets the genomics template text for a gene. First it tries the drug's own PGG_Results text
     * at the exact strength, skipping marker-only, "D" and empty entries. Otherwise it falls back
     * to a PGG_Default column. Both callers pass the subject compound name as the last argument.
     */
    private String getGenomicsMessages(int strength, String strEnzyme, int selectCol, String strObjectCompoundDrug) {
        String message = "";
        String sql;
        String typeName = "C";
        Cursor cursor = null;


        // The gene picks the fallback type letter: PGP and OATP1B1 use "A", OATP1A2 uses "R", and
        // every other gene uses "C".
        switch (strEnzyme) {
            case "PGP":
            case "OATP1B1":
                typeName = "A";
                break;
            case "OATP1A2":
                typeName = "R";
                break;
            default:
                typeName = "C";
                break;
        }

        sql = "SELECT PGIDetails FROM PGG_Results WHERE Enzyme = ? AND DrugName = ? AND Strength = " + strength +
                " AND instr(PGIDetails,'D [SOR') < 1 AND PGIDetails != 'D' AND PGIDetails != ''; ";

        try {

            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strEnzyme, strObjectCompoundDrug});
            cursor.moveToFirst();


            if (cursor.getCount() > 0) {
                message = cursor.getString(0);
            } else {
                // Negative strengths -2 to -6 map to fallback keys 40, 30, 20, 10 and 0, and other
                // values pass through. For example strength -3 with selectCol 2 reads "Select2" at
                // strength 30 and type 'C'.
                switch (strength) {
                    case -2:
                        strength = 40;
                        break;
                    case -3:
                        strength = 30;
                        break;
                    case -4:
                        strength = 20;
                        break;
                    case -5:
                        strength = 10;
                        break;
                    case -6:
                        strength = 0;
                        break;
                }

                sql = "SELECT Select" + selectCol + " from PGG_Default where Strength = " + strength +
                        " and Type = '" + typeName + "';";

                cursor.close();
                cursor = DatabaseTools.getDB().rawQuery(sql, null);
                cursor.moveToFirst();
                message = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return message;
    }

    /**
     * Looks up the recommendation-strength text for code "SOR" plus the number, so 3 reads row
     * 'SOR3'; a missing row gives an empty string.
     */
    private String getGenomicsSORMessage(int sorGenomic) {

        String Description = "";

        String sql = "SELECT LOC_Strength FROM PGG_Lookup WHERE Code = 'SOR" + sorGenomic + "'";
        Cursor cursor = null;

        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, null);
            cursor.moveToFirst();
            Description = cursor.getString(0);
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return Description;
    }

    /**
     * Looks up the level text for code "LOC" plus the number among rows with an empty Symbol; a
     * missing row gives an empty string.
     */
    private String getGenomicsLOCMessage(int locinforGene) {

        String Description = "";

        String sql = "SELECT Description FROM PGG_Lookup WHERE Symbol = '' and Code = 'LOC" + locinforGene + "'";
        Cursor cursor = null;

        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, null);
            cursor.moveToFirst();
            Description = cursor.getString(0);
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return Description;
    }

    /**
     * Returns the first PGG_XML content for the drug name, joined through the drug id; it is
     * appended as-is inside the page's ordered reference list.
     */
    private String getRefContent(String strDrugCompound) {

        String Description = "";
        String sql = "SELECT a.Content, b.DrugID FROM PGG_XML a JOIN DI_Drugs b on a.DrugID = b.DrugID WHERE b.DrugName = ?";

        Cursor cursor = null;

        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strDrugCompound});
            cursor.moveToFirst();
            Description = cursor.getString(0);
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return Description;
    }

    /**
     * Turns the gene's "$"-separated references into list items and adds the outer tags only when
     * missing, so "R1$R2" becomes "<li>R1</li><li>R2</li>".
     */
    private String getRefGenomics(String strGenomicGene) {
        String target = "";
        String sql = "SELECT Reference from PGG_References where Enzyme = ?";
        Cursor cursor = null;

        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strGenomicGene});
            cursor.moveToFirst();
            target = cursor.getString(0);
            target = target.replace("$", "</li><li>");
            if (!target.startsWith("<li")) target = "<li>" + target;
            if (!target.endsWith("</li>")) target = target + "</li>";
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return target;
    }

    /**
     * Wraps every AHFS text row for the drug in its own list item; no rows gives an empty string.
     */
    private String getAHFSRef(String strSubjectCompoundDrug) {

        StringBuilder refAhfs = new StringBuilder();
        String sql = "SELECT a.AHFS_Text, b.DrugID FROM AHFS_Cross a JOIN DI_Drugs b on a.ObmemexDrugID = b.DrugID WHERE b.DrugName = ?";
        Cursor cursor = null;
        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strSubjectCompoundDrug});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                refAhfs.append("<li>");
                refAhfs.append(cursor.getString(0));
                refAhfs.append("</li>");

                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return refAhfs.toString();
    }

    /**
     * The pair is searched in both orders, so the result does not depend on which drug is the
     * subject.
     */
    private String isPASOR(int drugID1, int drugID2) {
        String pasor = "p";
        String sql = "SELECT SOR_ID FROM DI_SOR WHERE (Drug1ID = " + drugID1 + " AND Drug2ID = " + drugID2 + ") OR " +
                "(Drug1ID = " + drugID2 + " AND Drug2ID = " + drugID1 + ")";
        Cursor cursor = null;
        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, null);
            cursor.moveToFirst();

            if (cursor.getCount() > 0)
                pasor = "pa";
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();

        }
        return pasor;
    }

    /**
     * Returns the shared-risk texts for both-increase and both-decrease under a mechanism id,
     * matching mechanism codes without case; null means no row, which callers turn into "NA".
     */
    private PDMechRisk getPDMechRisk(int mechID) {
        String BothIncr = "";
        String BothDecr = "";
        String sql = "SELECT a.BothIncr, a.BothDecr FROM PGG_PDMechRiskOf a JOIN DI_Mechanisms b on a.MechCode = b.MechCode COLLATE NOCASE WHERE b.MechID = " + mechID;

        PDMechRisk pdMechRisk = null;

        Cursor cursor = null;
        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, null);
            cursor.moveToFirst();

            BothIncr = cursor.getString(0);
            BothDecr = cursor.getString(1);

            pdMechRisk = new PDMechRisk(BothIncr, BothDecr);


        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pdMechRisk;
    }

    /**
     * Joins the drug's categories, with quotes doubled, so the caller can wrap them in brackets;
     * for example Cat1 and Cat2 give "Cat1]','[Cat2", and no categories give "".
     */
    private String getPGGClassForDrug(String subjInpDrug) {

        ArrayList<String> categoryList = new ArrayList<>();
        String sql = "SELECT Category FROM PGG_Categories WHERE Drug = ?";
        Cursor cursor = null;
        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{subjInpDrug});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                categoryList.add(cursor.getString(0).replace("'", "''"));
                cursor.moveToNext();
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return TextUtils.join("]','[", categoryList);
    }

    /**
     * Rows with empty alternatives are excluded and the rest are sorted longest first, so the
     * first row read is the longest list; with no row the result stays empty.
     */
    private String GetAltDrugsForPK(String drugName, String strEnzyme) {
        String altDrugs = "";
        String sql = "select ifnull(a.AlternativeDrugs,'') from PGG_Master a, PGG_GenomicDrugsMapping b, DI_Drugs c " +
                "where a.PGG_ID = b.pgg_id and b.drug_id = c.DrugID and a.Direction like '%O%' and c.DrugName = ? " +
                "and a.MechanismOrEnzyme = ? and Length(a.AlternativeDrugs) > 0 order by Length(ifnull(a.AlternativeDrugs,'')) desc";

        Cursor cursor = null;
        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{drugName, strEnzyme});
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                altDrugs = cursor.getString(0);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return altDrugs;
    }

    /**
     * The strEnzyme argument carries the mechanism code. Every matching row overwrites the result,
     * so the last row read is returned.
     */
    private String GetAltDrugsForPD(String drugName, String strEnzyme) {
        String altDrugs = "";
        String sql = "select ifnull(AltDrugs,'') from PGG_PD where Mechanism = ? and Drug = ?";

        Cursor cursor = null;
        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strEnzyme, drugName});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                altDrugs = cursor.getString(0);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return altDrugs;
    }

    /**
     * Tries the rows naming this drug as subject under the mechanism. Otherwise it reads the first
     * row whose subject is one of the drug's bracketed categories, and that fallback does not
     * filter by mechanism.
     */
    private String GetAltDrugsForOtherSubject(String drugName, String strEnzyme) {
        String altDrugs = "";
        String sql = "SELECT ifnull(SubjAlternates,'') from PGG_OtherInteractions where Mech = ? and SubjDrug = ?";

        Cursor cursor = null;
        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strEnzyme, drugName});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                altDrugs = cursor.getString(0);
            } else {
                sql = "SELECT ifnull(SubjAlternates,'') from PGG_OtherInteractions a join PGG_categories b on a.SubjDrug = ('[' || b.Category || ']') where Drug = ?";
                cursor.close();
                cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{drugName});
                cursor.moveToFirst();
                altDrugs = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return altDrugs;
    }

    /**
     * Same two-step lookup as the subject version, matching the object column and reading the
     * object alternates instead.
     */
    private String GetAltDrugsForOtherObject(String drugName, String strEnzyme) {
        String altDrugs = "";
        String sql = "SELECT ifnull(ObjAlternates,'') from PGG_OtherInteractions where Mech = ? and ObjDrug = ?";

        Cursor cursor = null;
        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{strEnzyme, drugName});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                altDrugs = cursor.getString(0);
            } else {
                sql = "SELECT ifnull(ObjAlternates,'') from PGG_OtherInteractions a join PGG_categories b on a.ObjDrug = ('[' || b.Category || ']') where Drug = ?";
                cursor.close();
                cursor = DatabaseTools.getDB().rawQuery(sql, new String[]{drugName});
                cursor.moveToFirst();
                altDrugs = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return altDrugs;
    }

    /**
     * Returns the first category name from the TOC mapping for the drug id, or from the fallback
     * table when the mapping has none; the URL column is read by the query but not used.
     */
    private String GetAltCategoryForDrug(int drugID) {

        String altCats = "";
        String sql = "SELECT CategoryName, URL from Drugs_MapTOCCategory where DrugID = " + drugID;

        Cursor cursor = null;
        try {
            cursor = DatabaseTools.getDB().rawQuery(sql, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                altCats = cursor.getString(0);
            } else {
                sql = "SELECT CategoryName, URL from PGG_Alt_TOC_URL where DrugID = " + drugID;
                cursor.close();
                cursor = DatabaseTools.getDB().rawQuery(sql, null);
                cursor.moveToFirst();
                altCats = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return altCats;

    }
}
