/*
 * Holds one interaction between a subject drug and an object drug, each optionally narrowed to a
 * component, and turns it into severity levels and display text. The full constructor maps the raw
 * strength code to a severity level in intLevel, which then drives the advice wording, the detail
 * text and the sort order. getDisplayContent builds the list line and, as a side effect, sets the
 * adjusted severity that getSeverityLevel later returns, so it must run first. Detail and summary
 * text look up the mechanism row by intMechId, and failures while building text are caught and
 * turned into an empty or error string instead of being thrown.
 */
package obmemex.androidR.dig;

import android.content.Context;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.Properties;
import obmemex.androidR.download.LogDownload;

/**
 * Results are ordered with compareTo, so a sorted list puts strength-0 same-component rows first,
 * rows of other types in the middle by severity, and same-component rows with a positive strength
 * last.
 */
public class DataDrugInteractionResults extends ObmemexData implements Comparable<DataDrugInteractionResults> {

    public int intPos;
    /**
     * Set to -1 by initialize; the full constructor leaves it at its default of 0.
     */
    public int int_id;
    public int intInteractionId;
    public int intSubjectDrugId;
    public String strSubjectDrugName;
    public int intSubjectCompDrugId;
    public String strSubjectCompDrugName;
    public int intObjectDrugId;
    public String strObjectDrugName;
    public int intObjectCompDrugId;
    public String strObjectCompDrugName;
    public int intType;
    public int intMechId;
    public String strDirection;
    public String strEffect;
    public int intStrength;
    public String strComment;
    public int intSort1;
    public int intSort2;
    public String strMechName;
    /**
     * Filled only through setChild; initialize resets it to an empty string.
     */
    public String childDetail;
    /**
     * Severity derived from intType and intStrength in the full constructor; -1 when the code is
     * not recognised, 0 after the no-argument constructor.
     */
    public int intLevel;
    public Context con;

    /* Used to keep track of severity before it is modified with displayed data. */
    private int levelReturn;

    /**
     * Only the full constructor sets this; initialize does not touch it, so after the no-argument
     * constructor it stays null.
     */
    private String strMechCode;

    /**
     * Produces an empty record by way of initialize; no severity is calculated, so intLevel stays
     * 0.
     */
    public DataDrugInteractionResults() {
        initialize();
    }

    /**
     * Copies every argument into its field, then derives intLevel; the object drug's component id
     * of -1 is read elsewhere as "no component".
     */
    public DataDrugInteractionResults(int intInteractionId, int intSubjectDrugId,
                   String strSubjectDrugName, int intSubjectCompDrugId,
                   String strSubjectCompDrugName, int intObjectDrugId,
                   String strObjectDrugName, int intObjectCompDrugId,
                   String strObjectCompDrugName, int intType, int intMechId,
                   String strDirection, String strEffect, int intStrength,
                   String strComment, int intSort1, int intSort2,
                   String strMechName, String strMechCode) {

        this.intInteractionId = intInteractionId;
        this.intSubjectDrugId = intSubjectDrugId;
        this.strSubjectDrugName = strSubjectDrugName;
        this.intSubjectCompDrugId = intSubjectCompDrugId;
        this.strSubjectCompDrugName = strSubjectCompDrugName;
        this.intObjectDrugId = intObjectDrugId;
        this.strObjectDrugName = strObjectDrugName;
        this.intObjectCompDrugId = intObjectCompDrugId;
        this.strObjectCompDrugName = strObjectCompDrugName;
        this.intType = intType;
        this.intMechId = intMechId;
        this.strDirection = strDirection;
        this.strEffect = strEffect;
        this.intStrength = intStrength;
        this.strComment = strComment;
        this.intSort1 = intSort1;
        this.intSort2 = intSort2;
        this.strMechName = strMechName;
        this.strMechCode = strMechCode;

        // Runs only after every field is set, because CalculateScaledStrength reads
        // this.intStrength and this.strMechCode rather than its arguments. The result also depends
        // on ObmemexAndroid.hasPGG at the moment of construction.
        int level = CalculateScaledStrength(intType);
        // -1 is the only value CalculateScaledStrength uses for an unknown code; the record is
        // still built and keeps that level.
        if (level == -1) {
            // If this happens, then new strength codes have been created.
            // Must be added in CalculateScaledStrength().
            Properties pro = new Properties();
            // The message carries the raw strength and both drug names so the unknown code can be
            // traced from the log.
            String popup = "Invalid Strength " + this.intStrength + " with drugs: (" + this.strSubjectDrugName + " | " + this.strObjectDrugName + ")";
            String user = pro.get("USER_NAME");
            // The log entry is sent under the user name read from Properties, with the "DIG" tag.
            LogDownload l = new LogDownload(user, popup, "DIG", "", -1);
            try {
                // Any failure while sending the log is swallowed so construction never fails
                // because of logging.
                l.begin();
            } catch (Exception ex) {
                // Shouldn't Happen
            }
        }

        // Set even when the level is -1, so such rows sort before level 1 rows in compareTo.
        this.intLevel = level;
    }

    @Override
    public void initialize() {

        // Resets every public field except intPos and con; strMechCode and levelReturn are left as
        // they were.
        int_id = -1;
        intInteractionId = 0;
        intSubjectDrugId = 0;
        strSubjectDrugName = "";
        intSubjectCompDrugId = 0;
        strSubjectCompDrugName = "";
        intObjectDrugId = 0;
        strObjectDrugName = "";
        intObjectCompDrugId = 0;
        strObjectCompDrugName = "";
        intType = 0;
        intMechId = 0;
        strDirection = "";
        strEffect = "";
        intStrength = 0;
        strComment = "";
        intSort1 = 0;
        intSort2 = 0;
        strMechName = "";
        intLevel = 0;
        childDetail = "";

    }

    /**
     * Chooses advice text from intLevel, not from the type argument's strength; for example, type
     * 2 with level 3 gives the "Possible serious" text. Levels outside 1 to 5, and level 1 for
     * type 1, give an empty string.
     */
    private String getMechanismStrengthString(int type) {
        String retVal = "";

        // The literals 0, 1 and 2 are matched against the value passed in, which getDetailContent
        // takes from intType.
        if (type == 0 || type == 2) {
            if (intLevel == 1) {
                retVal = "Minor or non-significant interaction.";
            } else if (intLevel == 2) {
                retVal = "Significant interaction possible, monitor closely.";
            } else if (intLevel == 3) {
                retVal = "Possible serious or life-threatening interaction.\nMonitor closely.  Use alternatives if available.";
            } else if (intLevel == 4) {
                retVal = "High likelihood serious or life-threatening interaction.\nContraindicated unless benefits outweigh risks and no alternatives available.\nNever use combination.";
            } else if (intLevel == 5) {
                retVal = "Never use combination.";
            }
        } else if (type == 1) {
            // Type 1 has no level 1 text, so a level 1 row of this type gets no advice line.
            if (intLevel == 2) {
                retVal = "Potential for interaction; monitor.";
            } else if (intLevel == 3) {
                retVal = "Potential for dangerous interaction;\nUse with caution and monitor closely.";
            } else if (intLevel == 4) {
                retVal = "High likelihood serious or life-threatening interaction.\nContraindicated unless benefits outweigh risks and no alternatives available.";
            } else if (intLevel == 5) {
                retVal = "Never use combination.";
            }
        }

        return retVal;
    }

    /**
     * Turns the short effect code into a phrase with a leading and trailing space, so callers that
     * add their own spaces get doubled spaces. An unknown or empty code gives an empty string,
     * which getDetailContent treats as "no effect".
     */
    private String getEffectString() {
        String retVal = "";

        // A null strEffect would throw here; initialize sets it to an empty string, which falls to
        // the default case.
        switch (strEffect) {
            case "ie":
                retVal = " increases effects of ";
                break;
            case "de":
                retVal = " decreases effects of ";
                break;
            case "it":
                retVal = " increases toxicity of ";
                break;
            case "dt":
                retVal = " decreases toxicity of ";
                break;
            case "ile":
                retVal = " increases levels and effects of ";
                break;
            case "dle":
                retVal = " decreases levels and effects of ";
                break;
            case "ilt":
                retVal = " increases levels and toxicity of ";
                break;
            case "dl":
                retVal = " decreases levels of ";
                break;
            default:
                retVal = "";
                break;
        }

        return retVal;
    }

    /**
     * Upper-casing the code first means "si" and "SI" both give "Incr". The result feeds only into
     * the summary lines of getDetailContent.
     */
    private String GetDirectionString() {
        String retVal = "";

        switch (strDirection.toUpperCase()) {
            case "I":
            case "SI":
            case "OI":
            case "EI":
                retVal = "Incr";
                break;

            case "D":
            case "SD":
            case "OD":
            case "ED":
                retVal = "Decr";
                break;

            case "ID":
                retVal = "IncrDecr";
                break;

            case "DI":
                retVal = "DecrIncr";
                break;

            // "E", "S" and any unlisted code give no direction word.
            case "E":
            case "S":
            default:
                retVal = "";
                break;
        }

        return retVal;
    }

    /**
     * Returns a drawable id, or -1 when no arrow applies, so callers must check for -1 before
     * using it.
     */
    public int GetDirectionImage() {
        int iRet = -1;
        switch (strDirection.toUpperCase()) {
            case "I":
            case "SI":
            case "OI":
            case "EI":
                iRet = R.drawable.ic_di_up;
                break;

            case "D":
            case "SD":
            case "OD":
            case "ED":
                iRet = R.drawable.ic_di_down;
                break;

            case "ID":
                iRet = R.drawable.ic_di_up_down;
                break;

            case "DI":
                iRet = R.drawable.ic_di_down_up;
                break;

            // For "E" and "S", an arrow is shown only for OTHER rows, and its direction comes from
            // the effect code instead. For example, "ile" starts with "i" and gives the up arrow,
            // while "dl" gives the down arrow. Any other effect leaves -1, and the code then falls
            // through to default, which does nothing more.
            case "E":
            case "S":
                if (intType == InteractionType.OTHER && strEffect.startsWith("i")) {
                    iRet = R.drawable.ic_di_up;
                }
                else if (intType == InteractionType.OTHER && strEffect.startsWith("d")) {
                    iRet = R.drawable.ic_di_down;
                }
            default:
                break;
        }

        return iRet;
    }

    /*
    Maps the raw strength code of an interaction to a severity level.
    Returns -1 for strength codes that are not known.
     */
    private int CalculateScaledStrength(int intType) {
        // Starts at -1 so that any strength not listed in a branch, or any type not handled below,
        // reports as unknown to the constructor.
        int level = -1;

        // PK Interaction
        if (intType == InteractionType.PHARMACOKINETIC) {
            // The mapping depends on the global hasPGG flag at the time of construction, so the
            // same row can get a different level under the other setting.
            if (ObmemexAndroid.hasPGG) {
                // PGG uses PK strengths 0-42
                switch (this.strMechCode) {
                    // For PGG, the mechanism code picks the table. For example, strength 42 gives
                    // level 4 under "IGPH" but level 5 under the default table, and strength 21
                    // gives level 3 under "IGPH" or the default table.
                    case "IGPH":
                        switch (this.intStrength) {
                            case 0:
                            case 1:
                            case 10:
                                level = 1;
                                break;

                            case 2:
                            case 11:
                            case 20:
                                level = 2;
                                break;

                            case 3:
                            case 12:
                            case 21:
                            case 22:
                            case 30:
                            case 31:
                            case 40:
                                level = 3;
                                break;

                            case 4:
                            case 32:
                            case 41:
                            case 42:
                                level = 4;
                                break;

                            case 5:
                                level = 5;
                                break;
                        }
                        break;

                    case "READI":
                    case "REBDI":
                        switch (this.intStrength) {
                            case 0:
                            case 1:
                                level = 1;
                                break;

                            case 2:
                            case 10:
                                level = 2;
                                break;

                            case 3:
                            case 20:
                            case 30:
                            case 40:
                                level = 3;
                                break;

                            case 4:
                                level = 4;
                                break;

                            case 5:
                                level = 5;
                                break;
                        }
                        break;

                    case "PGP":
                    case "OATP1A2":
                    case "OATP1B1":
                        switch (this.intStrength) {
                            case 0:
                            case 1:
                            case 2:
                            case 10:
                                level = 1;
                                break;

                            case 11:
                            case 12:
                            case 20:
                                level = 2;
                                break;

                            case 3:
                            case 21:
                            case 22:
                            case 30:
                            case 31:
                            case 32:
                            case 40:
                            case 41:
                                level = 3;
                                break;

                            case 4:
                            case 42:
                                level = 4;
                                break;

                            case 5:
                                level = 5;
                                break;
                        }
                        break;

                    // Any mechanism code not named above uses this table; a null strMechCode would
                    // throw at the switch, before reaching here.
                    default:
                        switch (this.intStrength) {
                            case 0:
                            case 1:
                            case 10:
                                level = 1;
                                break;

                            case 2:
                            case 11:
                            case 12:
                            case 20:
                                level = 2;
                                break;

                            case 3:
                            case 21:
                            case 22:
                            case 30:
                            case 31:
                            case 40:
                                level = 3;
                                break;

                            case 4:
                            case 32:
                            case 41:
                                level = 4;
                                break;

                            case 5:
                            case 42:
                                level = 5;
                                break;
                        }
                        break;
                }
            } else {
                // Non-PGG uses PK strengths 0-5
                switch (this.intStrength) {
                    // Without PGG, the strength alone decides. For example, 33 and 5 both give
                    // level 5, while 32 is not listed and stays -1.
                    case 1:
                    case 0:
                        level = 1;  // None
                        break;

                    case 10:
                    case 2:
                    case 11:
                        level = 2;  // Possible
                        break;

                    case 20:
                    case 3:
                    case 12:
                        level = 3;  // Potential
                        break;

                    case 21:
                    case 4:
                    case 22:
                        level = 4;  // High
                        break;

                    case 33:
                    case 5:
                        level = 5; // Unknown
                        break;
                }
            }
        }
        // PD Interaction
        else if (intType == InteractionType.PHARMACODYNAMIC) {
            // For PGG, PD strengths fall into level groups. For example, 14 gives level 2 and 26
            // gives level 4; values such as 7 to 11 are not listed and stay -1.
            if (ObmemexAndroid.hasPGG) {
                // PD Interaction PGG Strengths 1-26
                switch (this.intStrength) {
                    case 1:
                    case 2:
                    case 22:
                        level = 1;  // None
                        break;

                    case 3:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 23:
                        level = 2;  // Possible
                        break;

                    case 4:
                    case 24:
                        level = 3;  // Potential
                        break;

                    case 5:
                    case 25:
                    case 26:
                        level = 4;  // High
                        break;

                    case 6:
                        level = 5;
                        break;
                }
            } else {
                // PD Interaction Non-PGG Strengths 1-6
                switch (this.intStrength) {
                    case 1:
                        level = 1;  // None
                        break;
                    case 2:
                        level = 2;  // Possible
                        break;
                    case 3:
                        level = 3;
                        break;  // Potential
                    case 4:
                        level = 4;  // High
                        break;
                    case 5:
                        level = 5; // Unknown
                        break;
                    // Only this table can give level 6; getMechanismStrengthString has no text for
                    // 6, so such rows show no advice line.
                    case 6:
                        level = 6;
                        break;
                }
            }
        }
        // Unassigned ("Other") Interaction
        else if (intType == InteractionType.OTHER) {
            // For PGG, OTHER rows use a separate table in which 3 and 4 give level 2, unlike the
            // PK tables above.
            if (ObmemexAndroid.hasPGG) {
                // PGG uses PK strengths 0-42
                switch (intStrength) {
                    case 1:
                    case 0:
                        level = 1;
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 10:
                    case 11:
                        level = 2;
                        break;

                    case 12:
                    case 20:
                        level = 3;
                        break;

                    case 21:
                    case 22:
                        level = 4;
                        break;

                    case 5:
                    case 33:
                        level = 5;
                        break;
                }
            } else {
                // Non-PGG uses PK strengths 0-5
                switch (intStrength) {
                    case 0:
                    case 1:
                        level = 1;  // None
                        break;

                    case 2:
                    case 10:
                    case 11:
                        level = 2;  // Possible
                        break;

                    case 3:
                    case 20:
                    case 12:
                        level = 3;  // Potential
                        break;

                    case 4:
                    case 21:
                    case 22:
                        level = 4;  // High
                        break;

                    case 5:
                    case 33:
                        level = 5; // Unknown
                        break;
                }
            }
        }
        // Same Component and Duplicate Therapy
        else if (intType == InteractionType.SAME_COMPONENT || intType == InteractionType.DUPLICATE_THERAPY) {
            // For these types the raw strength is the level with no range check, so strength 0
            // gives level 0 rather than -1.
            level = intStrength;
        }
        // Legacy
        else if (intType == InteractionType.PHARMACOGENOMIC) {
            // The raw strength is taken first, and only 0, 10, 20, 30 and 40 are remapped to 1 to
            // 5. For example, 20 becomes 3, while 7 stays 7.
            level = intStrength;
            switch (intStrength) {
                case 0:
                    level = 1;
                    break;
                case 10:
                    level = 2;
                    break;
                case 20:
                    level = 3;
                    break;
                case 30:
                    level = 4;
                    break;
                case 40:
                    level = 5;
                    break;
            }
        }

        return level;
    }

    /**
     * Builds the detail text as "Type: <name>", a summary line and a content line, separated by
     * "</br></br>", with line breaks inside the content written as "<BR>". The parts depend on
     * intType, intLevel and the mechanism row.
     */
    public String getDetailContent() {
        String retVal = "";
        String content = "";
        String summary = "";
        String effect = "";

        // The mechanism is looked up by intMechId on every call; nothing is cached on this object.
        TableDrugMechanisms mt = new TableDrugMechanisms();
        DataDrugMechanisms mech = mt.selectMechanism(intMechId);

        String s2 = "", s3 = "";
        // When intInteractionId is 0, or when the lookup fails and the null access throws and is
        // caught, the mechanism code and script stay empty. The text below then still builds, with
        // those empty parts.
        try {
            if (this.intInteractionId != 0) {
                s2 = mech.strCode;
                s3 = mech.strScript;
            }
        } catch (Exception ex) {
        }

        String s1D = GetDirectionString();
        String drug1 = strSubjectDrugName;
        String drug2 = strObjectDrugName;
        String drug4 = "";

        try {
            // A component counts as present only when its id is not -1. SAME_COMPONENT rows name
            // the shared component in drug4, and other types append the component in brackets, for
            // example "DrugA(CompX)".
            if (intType == InteractionType.SAME_COMPONENT) {
                // Use Component if exists
                if (intObjectCompDrugId != -1) {
                    drug4 = strObjectCompDrugName;
                } else {
                    drug4 = strObjectDrugName;
                }
            } else {
                // Handle Components
                if (intSubjectCompDrugId != -1) {
                    drug1 = strSubjectDrugName + "(" + strSubjectCompDrugName + ")";
                }

                if (intObjectCompDrugId != -1) {
                    drug2 = strObjectDrugName + "(" + strObjectCompDrugName + ")";
                }
            }

            if (intType == InteractionType.PHARMACODYNAMIC) {
                String types = "";
                // Uses the plain drug names without components. For example, level 3, direction
                // "I" and code "X" give "3- Incr X:DrugA,DrugB-pd".
                summary = intLevel + "- " + s1D + " " + s2 + ":" +
                        strSubjectDrugName + "," + strObjectDrugName + "-pd";

                // This match is case-sensitive, unlike GetDirectionString. A direction other than
                // these four leaves the content empty.
                switch (strDirection) {
                    case "D":
                        types = drug1 + " and " + drug2 + " both decrease " + s3 + ".  " + getMechanismStrengthString(intType);
                        break;

                    case "I":
                        types = drug1 + " and " + drug2 + " both increase " + s3 + ".  " + getMechanismStrengthString(intType);
                        break;

                    case "DI":
                        types = drug1 + " decreases and " + drug2 + " increases " + s3 + ".<BR>Effect of interaction is not clear, use caution.<BR>" + getMechanismStrengthString(intType);
                        break;

                    case "ID":
                        types = drug1 + " increases and " + drug2 + " decreases " + s3 + ".<BR>Effect of interaction is not clear, use caution.<BR>" + getMechanismStrengthString(intType);
                        break;
                }

                content = types;
            } else if (intType == InteractionType.PHARMACOKINETIC) {
                // Only "SI", "OI" and "EI" say "increase"; every other direction, including "I"
                // and an empty one, reads "decrease".
                String type = "decrease";

                switch (strDirection) {
                    case "SI":
                    case "OI":
                    case "EI":
                        type = "increase";
                        break;
                }

                // For example, level 2 and direction "SI" give "2-DrugA: Incr DrugB-pk".
                summary = intLevel + "-" + strSubjectDrugName + ": " + s1D + " " + strObjectDrugName + "-pk";

                content = drug1 + " will " + type + " the level or effect of " + drug2 + " by " + s3 + ".<BR>" + getMechanismStrengthString(intType);
            } else if (intType == InteractionType.OTHER) {
                summary = intLevel + "-" + strSubjectDrugName + ":" + strObjectDrugName + "-other";
                effect = getEffectString();

                // Concatenating with "" turns a null comment into the text "null" instead of
                // throwing.
                String dirCmnt = "" + strComment;
                if (dirCmnt.length() > 0) {
                    dirCmnt = dirCmnt + "<BR>";
                }

                // The strength text is only shown for stored interactions
                String strength = "";
                if (intInteractionId != 0) {
                    strength = getMechanismStrengthString(intType);
                }

                // An empty effect phrase means the code was unknown or absent, so the mechanism
                // script is shown on its own line instead of as a sentence.
                if (effect.length() > 0) {
                    // For direction "S", the sentence is one-way, such as "DrugA  increases
                    // effects of  DrugB by ...". Other directions name both drugs and say "Either"
                    // acts on the other.
                    if (strDirection.equals("S")) {
                        effect = drug1 + " " + effect + " " + drug2 + " by " + s3 + ".<BR>" + dirCmnt + strength;
                    } else {
                        effect = drug1 + ", " + drug2 + ".<BR>Either" + effect + " the other by " + s3 + ".<BR>" + dirCmnt + strength;
                    }
                } else {	// no incre/decre of effect or level or toxicity
                    effect = drug1 + ", " + drug2 + ".<BR>" + s3 + "<BR>" + dirCmnt + strength;
                }

                content = effect;
            } else if (intType == InteractionType.SAME_COMPONENT) { // Share component
                // The summary begins with "!" instead of a level, so these rows do not show their
                // severity number here.
                summary = "!-" + strSubjectDrugName + ":" + strObjectDrugName + "-other";

                content = "Caution: " + drug1 + " and " + drug2 + " both contain " + drug4 + ".";
            } else if (intType == InteractionType.DUPLICATE_THERAPY) {
                // Duplicate-therapy rows fill only the content; the summary stays empty.
                content = "Caution: Potential Class Duplicate Therapy";
            }

            // A type outside the five named ones gives an empty type name, and for types with no
            // branch above the summary and content are empty too.
            retVal = "Type: " + getMechanismTypeNameString(intType) + "</br></br>"
                    + summary + "</br></br>" +
                    content;

            return retVal;
        } catch (Exception e) {
            // The "-1Error" prefix and the ";;;" separators let a caller tell this failure string
            // apart from normal detail text and split out the two drug names.
            String error = "-1Error;;;" + strSubjectDrugName + ";;;" + strObjectDrugName;
            return error;
        }
    }

    /**
     * Builds the one-line list text. Types 0 to 5 are matched as literals, and any other type
     * returns an empty string. Each call also resets levelReturn, starting from intLevel, before
     * the type cases adjust it.
     */
    public String getDisplayContent() {
        String retVal = "Display Text Error";
        String content = "";

        // Will be the adjusted severity
        levelReturn = intLevel;

        String sub = strSubjectDrugName;
        String obj = strObjectDrugName;

        // Components are detected by a non-empty name here, not by the -1 id used in
        // getDetailContent, so a null component name would throw.
        if (strSubjectCompDrugName.length() > 0) {
            sub = strSubjectDrugName + " (" + strSubjectCompDrugName + ")";
        }

        if (strObjectCompDrugName.length() > 0) {
            obj = strObjectDrugName + " (" + strObjectCompDrugName + ")";
        }

        // The suffixes "-pk", "-pd" and "-other" end the text for those types, while types 3 and 5
        // use other layouts with no suffix.
        switch (intType) {
            case 0:
                content = obj + " by " + sub + "-pk";
                break;

            case 1:
                // With PGG, the separator between the drugs encodes the monograph strengths. " / "
                // means either strength is 11 to 13, " : " means both are -1 (not found, which is
                // also logged), and " & " covers the rest.
                if (ObmemexAndroid.hasPGG) {
                    TableDrugMonographs dmTable = new TableDrugMonographs();
                    // The first two entries of the returned list are read, so it must hold at
                    // least two values.
                    ArrayList<Integer> strengthLevels = dmTable.GetMonographStrengths(this);

                    int strength1 = strengthLevels.get(0);
                    int strength2 = strengthLevels.get(1);

                    if ((strength1 > 10 && strength1 < 14) || (strength2 > 10 && strength2 < 14)) {
                        content = strMechCode + ": " + sub + " / " + obj + "-pd";
                    } else if (strength1 == -1 && strength2 == -1) {
                        // Could not find PD strengths, but the interaction was marked as such.
                        content = strMechCode + ": " + sub + " : " + obj + "-pd";
                        Properties pro = new Properties();
                        String popup = "Could not find PD strengths for drugs: (" + sub + " | " + obj + ")";
                        String user = pro.get("USER_NAME");
                        LogDownload l = new LogDownload(user, popup, "DIG", "", -1);
                        try {
                            l.begin();
                        } catch (Exception ex) {
                            // Shouldn't Happen
                        }
                    } else {
                        content = strMechCode + ": " + sub + " & " + obj + "-pd";
                    }
                } else {
                    // Without PGG, the plain drug names are used, without components.
                    content = strMechCode + ": " + strSubjectDrugName + " : " + strObjectDrugName + "-pd";
                }
                break;

            case 2:
                content = sub + " & " + obj + "-other";
                break;

            case 3:
                // Type 3 uses plain names, and the severity used for display is forced to 6
                // whatever intLevel is.
                content = strSubjectDrugName + " : " + strObjectDrugName;
                // Always Display as Severe
                levelReturn = 6;
                break;

            case 4:
                // Type 4 is shown with severity 0, which getSeverityLevel returns after this call.
                content = strSubjectDrugName + " & " + strObjectDrugName + "-other";

                // Display as 0 Severity
                levelReturn = 0;

                break;

            case 5:
                // Type 5 puts the object drug in braces and keeps intLevel as the display
                // severity.
                content = strSubjectDrugName + " {" + strObjectDrugName + "}";
                break;
        }

        retVal = content;
        return retVal;
    }

    /**
     * Returns the value set by the last getDisplayContent call, and 0 if it was never called.
     */
    public int getSeverityLevel() {
        return levelReturn;
    }

    /**
     * Builds a short line such as "CODE:DrugA, DrugB-Pk". Any exception stops the building and
     * returns whatever was assembled so far.
     */
    public String getSummary() {
        String retVal = "";

        try {

            TableDrugMechanisms mt = new TableDrugMechanisms();
            DataDrugMechanisms mech = mt.selectMechanism(intMechId);

            if (mech != null) {
                retVal = retVal + mech.strCode;
            }

            // A colon is added only after a mechanism code longer than two characters. A code of
            // one or two characters runs straight into the drug names, and no code at all leaves
            // the names first.
            if (retVal.length() > 2) {
                retVal = retVal + ":";
            }

            retVal = retVal + strSubjectDrugName + ", " + strObjectDrugName;

            if (mech != null) {
                // The type suffix comes from the mechanism row's own type, not from intType, and
                // an unknown type adds only "-".
                retVal = retVal + "-" + getMechanismTypeCodeString(mech.intType);
            }

            // On every platform except "Andtab", a shared component name is appended in square
            // brackets when both component names are non-empty and equal.
            if (!ObmemexAndroid.PLATFORM.equals("Andtab")) {
                if (strSubjectCompDrugName != null && strObjectCompDrugName != null) {
                    if (strSubjectCompDrugName.length() > 0) {
                        if (strSubjectCompDrugName.equals(strObjectCompDrugName)) {
                            retVal = retVal + "[" + strObjectCompDrugName + "]";
                        }
                    }
                }
            }

            // Added after everything else, so a same-component row can end with both a type suffix
            // and "-Other".
            if (intType == InteractionType.SAME_COMPONENT) {
                retVal = retVal + "-Other";
            }
        } catch (Exception e) {

        }

        return retVal;
    }

    @Override
    public boolean updateField(String field, String content) {
        // This record accepts no field updates by name; every call reports false.
        return false;
    }

    // Called By collections
    @Override
    public final int compareTo(DataDrugInteractionResults o) {
        // The same-component checks run before any level comparison, so those rows keep their
        // group position whatever their level. When both sides are strength-0 same-component rows,
        // none of the four checks fires, and the order falls through to level.
        int sortVal = 0;

        // Sort same-component interactions with strength 0 ahead of the others.
        if (intType == InteractionType.SAME_COMPONENT && intStrength == 0 && !(o.intType == InteractionType.SAME_COMPONENT && o.intStrength == 0)) {
            return -1;
        } else if (o.intType == InteractionType.SAME_COMPONENT && o.intStrength == 0 && !(intType == InteractionType.SAME_COMPONENT && intStrength == 0)) {
            return 1;
        }
        // Sort same-component interactions with a strength below the others.
        else if (intType == InteractionType.SAME_COMPONENT && intStrength > 0 && !(o.intType == InteractionType.SAME_COMPONENT && o.intStrength > 0)) {
            return 1;
        } else if (o.intType == InteractionType.SAME_COMPONENT && o.intStrength > 0 && !(intType == InteractionType.SAME_COMPONENT && intStrength > 0)) {
            return -1;
        }

        // Ascending order by level
        sortVal = intLevel - o.intLevel;
        // Lower levels sort first. For example, levels 2 and 4 give -2, so the level 2 row comes
        // first. These small level values cannot overflow the subtraction.
        if (sortVal != 0)
            return sortVal;

        // Descending order by Type
        sortVal = o.intType - intType;
        // The operands are reversed, so a higher type number sorts first. For example, type 2
        // comes before type 0.
        if (sortVal != 0)
            return sortVal;

        // The final tie-break compares the four names joined together, with the argument first, so
        // names sort in reverse alphabetical order. Any null name is joined as the text "null".
        return (o.strSubjectDrugName+ o.strObjectDrugName + o.strSubjectCompDrugName + o.strObjectCompDrugName).compareTo(
                this.strSubjectDrugName+ this.strObjectDrugName + this.strSubjectCompDrugName + this.strObjectCompDrugName);
    }

    /**
     * Stores the text as given, with no copy or check.
     */
    public void setChild(String child) {
        this.childDetail = child;
    }

    /**
     * Maps a mechanism type number to the short suffix used by getSummary; numbers outside 0 to 4
     * give an empty string.
     */
    private String getMechanismTypeCodeString(int type) {
        String retVal = "";
        switch (type) {
            case 0:
                retVal = "Pk";
                break;
            case 1:
                retVal = "Pd";
                break;
            case 2:
                retVal = "Other";
                break;
            case 3:
                retVal = "SameComponent";
                break;
            case 4:
                retVal = "DuplicateTherapy";
                break;
            default:
                retVal = "";
                break;
        }
        return retVal;
    }

    /**
     * Maps the type to the label on the "Type:" line of getDetailContent; numbers outside 0 to 4
     * give an empty label.
     */
    private String getMechanismTypeNameString(int type) {
        String retVal = "";
        switch (type) {
            case 0:
                retVal = "Pharmacokinetic";
                break;
            case 1:
                retVal = "Pharmacodynamic";
                break;
            case 2:
                retVal = "Other";
                break;
            case 3:
                retVal = "Same Component";
                break;
            case 4:
                retVal = "Duplicate Therapy";
                break;
            default:
                retVal = "";
                break;
        }
        return retVal;
    }

    /**
     * Depends only on its argument, not on this record's fields, so it can be called on any
     * instance to title a group. Numbers outside 0 to 4 give an empty header.
     */
    public String getInteractionHeader(int type) {
        String headerText = "";

        switch (type) {
            case 0:
                headerText = "Pharmacokinetic Interactions";
                break;
            case 1:
                headerText = "Pharmacodynamic Interactions";
                break;
            case 2:
                headerText = "Other Interactions";
                break;
            case 3:
                headerText = "Caution";
                break;
            case 4:
                headerText = "Duplicate Therapy";
                break;
        }

        return headerText;
    }
}
