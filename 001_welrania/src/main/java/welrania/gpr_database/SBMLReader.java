/*
 * Parses an SBML model with SAX into in-memory maps of compartments, species, boundary species and
 * reactions, then writes metabolite, exchange-reaction, inner-cell-reaction and gene rows to the
 * database through Records. reaadSBML must run first to fill the maps. insertMotabolites then
 * shortens species ids and replaces compartment ids with their names, and insertReactions relies
 * on both when it builds its equation strings. insertGenes reads back the REACTION_INDEX rows that
 * insertReactions writes for the same file id. While parsing, the handler tracks its place with
 * the path string and collects element text in content.
 */
package welrania.gpr_database;

import db.Records;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JTextArea;

import welrania.gpr_database.entities.bio_gr_sys_model.GENE_INDEX;
import welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.EXCHANGECELL_REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.INNERCELL_REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.METABOLITES_INDEX;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class SBMLReader extends DefaultHandler {

	/**
	 * Holds the text of the element being closed; endElement reads it only for reaction notes
	 * paragraphs.
	 */
	String content = "";
	/**
	 * Slash-joined local names of the open elements, e.g. "/sbml/model/listOfSpecies/species";
	 * startElement appends one segment and endElement removes it.
	 */
	String path = "";
	/**
	 * Maps a lowercased compartment id to its lowercased name, filled only for compartments that
	 * have a name attribute.
	 */
	HashMap<String, String> compMap = new HashMap<String, String>();
	/**
	 * Keyed by the original SBML id, which reaction references use; the Species.id inside is
	 * shortened later, but the key never changes, so lookups from reactions still work.
	 */
	HashMap<String, Species> speciesMap = new HashMap<String, Species>();
	/**
	 * Species whose id ends in "_b", keyed by the original id; each value starts as the id and
	 * insertMotabolites replaces it with the shortened name.
	 */
	HashMap<String, String> BounderySet = new HashMap<String, String>();
	/**
	 * The reaction whose element is open; reactant, parameter and note events all write into it.
	 */
	Reaction crrReaction;
	/**
	 * Keyed by reaction id, so a repeated id replaces the earlier reaction.
	 */
	HashMap<String, Reaction> reactionList = new HashMap<String, Reaction>();

	public void reaadSBML(InputStream inp) throws Exception {
		XMLReader xr = XMLReaderFactory.createXMLReader();
		// do not resolve external entities from the parsed document
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// DefaultHandler ignores recoverable errors and rethrows fatal ones, so only malformed XML
		// stops the parse.
		xr.setContentHandler(this);
		xr.setErrorHandler(this);

		// Parsing fills the instance maps; a second call adds to the same maps rather than
		// starting fresh.
		xr.parse(new InputSource(inp));

	}

	// METABOLITES_INDEX
	public void insertMotabolites(int fileId, Records res, JTextArea textArea) throws Exception {
		// The "M_" prefix is stripped only if every boundary id has it; with no boundary species
		// the flag stays true, which changes nothing.
		boolean removePrefix = true;
		for (String id : BounderySet.keySet()) {
			if (!id.startsWith("M_")) {
				removePrefix = false;
				break;
			}
		}

		int startIdx = 0;
		if (removePrefix) {
			startIdx = 2;
		}
		for (String id : BounderySet.keySet()) {
			// Every key here ends in "_b", so the last two characters always go: "M_glc_D_b"
			// becomes "glc_D". Only values are replaced, so iterating the key set stays valid.
			BounderySet.put(id, id.substring(startIdx, id.length() - 2));
		}

		removePrefix = true;
		boolean removePostfix = true;
		for (String id : speciesMap.keySet()) {
			Species s = speciesMap.get(id);
			if (!s.id.startsWith("M_")) {
				removePrefix = false;
				break;
			}
		}
		for (String id : speciesMap.keySet()) {
			Species s = speciesMap.get(id);
			// Tests for an underscore followed by one letter at the end, such as "M_atp_c"; the
			// suffix is dropped only if every species id matches.
			if (!s.id.matches(".*_[a-zA-Z]")) {
				removePostfix = false;
				break;
			}
		}

		startIdx = 0;
		if (removePrefix) {
			startIdx = 2;
		}

		int endLen = 0;
		if (removePostfix) {
			endLen = 2;
		}
		for (String id : speciesMap.keySet()) {
			Species s = speciesMap.get(id);
			// With both flags set, "M_atp_c" becomes "atp"; the map key stays "M_atp_c".
			s.id = s.id.substring(startIdx, s.id.length() - endLen);
		}

		// start inserting for metabolites
		int row = 0;
		for (String id : speciesMap.keySet()) {
			Species s = speciesMap.get(id);
			// A compartment id with a known name is replaced by that name, both for this row and
			// for the later equation building in insertReactions.
			String compt = compMap.get(s.compartment);
			if (compt == null) {
				compt = s.compartment;
			} else {
				s.compartment = compt;
			}

			METABOLITES_INDEX metaIdx = new METABOLITES_INDEX();
			metaIdx.ABBREVIATION.value(s.id);
			metaIdx.COMPARTMENT.value(compt);
			metaIdx.NAME.value(s.name);
			metaIdx.FORMULA.value(s.formula);
			metaIdx.CHARGE.value(s.charge);
			metaIdx.FILE_ID.value(fileId);
			// Row numbers follow HashMap iteration order, not document order.
			metaIdx.ROW_NUM.value(row);
			res.insert(metaIdx);
			row++;
		}
	}

	public void insertReactions(int fileId, Records res, JTextArea textArea) throws Exception {
		// Unlike the loops above there is no early exit, but the outcome is the same: any id
		// without "R_" keeps all prefixes.
		boolean removePrefix = true;
		for (String rn : reactionList.keySet()) {
			Reaction r = reactionList.get(rn);
			if (!r.id.startsWith("R_")) {
				removePrefix = false;
			}
		}
		if (removePrefix) {
			for (String rn : reactionList.keySet()) {
				Reaction r = reactionList.get(rn);
				// "R_PGI" becomes "PGI"; reactionList keys keep the original id.
				r.id = r.id.substring(2);
			}
		}

		// Looked up by each species' compartment string; a missing entry falls back to "c"
		// wherever it is used below.
		HashMap<String, String> localeMap = ModelDBUtil.getLocazicationMap();
		int exchangeRow = 0;
		int reactionRow = 0;
		nextR: for (String rn : reactionList.keySet()) {
			Reaction r = reactionList.get(rn);
			String reactStr = " --> ";
			if (r.reversible) {
				reactStr = " <==> ";
			}

			// A reaction counts as exchange when its single reactant ends in "_e" and it has
			// either no products or one boundary product, e.g. M_glc_D_e <==> M_glc_D_b.
			if ((r.listOfProducts.size() == 1 && BounderySet.containsKey(r.listOfProducts.get(0)[0])
					&& r.listOfReactants.size() == 1 && r.listOfReactants.get(0)[0].endsWith("_e"))
					|| (r.listOfProducts.isEmpty() && r.listOfReactants.size() == 1
							&& r.listOfReactants.get(0)[0].endsWith("_e"))) {
				// exchange reactions
				String equetiion = "";
				if (r.listOfProducts.isEmpty()) {
					// With no product, the reactant's shortened id is used, giving e.g. "[e] :
					// glc_D <==> ".
					equetiion = "[e] : " + speciesMap.get(r.listOfReactants.get(0)[0]).id + reactStr;
				} else {
					// With a boundary product, its shortened name from BounderySet is used, giving
					// e.g. "[e] : glc_D --> ".
					equetiion = "[e] : " + BounderySet.get(r.listOfProducts.get(0)[0]) + reactStr;
				}

				EXCHANGECELL_REACTION_INDEX exchangeReact = new EXCHANGECELL_REACTION_INDEX();

				if (r.id.endsWith("_e")) {
					// "EX_glc_e" is stored as "EX_glc(e)".
					exchangeReact.ABBREVIATION.value(r.id.substring(0, r.id.length() - 2) + "(e)");
				} else {
					exchangeReact.ABBREVIATION.value(r.id);
				}

				exchangeReact.EQUATION.value(equetiion);
				exchangeReact.LB.value(r.lower_bound);
				exchangeReact.UB.value(r.upper_bound);
				// The coefficient string is parsed as a float and truncated: "1" gives 1, "0.5"
				// gives 0. A non-numeric value throws NumberFormatException and aborts the whole
				// insert.
				exchangeReact.OBJECTIVE_COEFFICIENT.value(Float.valueOf(r.objective_coefficient).intValue());
				exchangeReact.FILE_ID.value(fileId);
				exchangeReact.ROW_NUM.value(exchangeRow);
				res.insert(exchangeReact);
				exchangeRow++;
			} else {

				// Such reactions are reported and not written, and reactionRow does not advance.
				if (r.listOfReactants.isEmpty()) {
					textArea.append("\nlistOfReactants data missing at reaction:" + r.id);
					continue;
				}

				boolean isSame = true;
				// The first reactant's species fixes the reference compartment; if that id is not
				// in speciesMap (e.g. a boundary id), the reaction is reported and skipped.
				Species s = speciesMap.get(r.listOfReactants.get(0)[0]);
				if (s == null) {
					textArea.append("\nCompartment " + r.listOfReactants.get(0)[0] + " is not defined!! Reaction " + r.id
							+ " was removed!!");
					continue nextR;
				}
				String locale = s.compartment;
				for (String[] rct : r.listOfReactants) {
					Species sp = speciesMap.get(rct[0]);
					if (sp == null) {
						// An unknown species ends the scan without clearing isSame, so the
						// reactants after it are not compared.
						break;
					}
					if (!locale.equals(sp.compartment)) {
						isSame = false;
						break;
					}
				}

				// Products are checked only when every reactant compared so far agrees.
				if (isSame) {
					for (String[] rct : r.listOfProducts) {
						Species sp = speciesMap.get(rct[0]);
						if (sp == null) {
							break;
						}
						if (!locale.equals(sp.compartment)) {
							isSame = false;
							break;
						}
					}

				}

				String equation = "";
				// Single compartment: one prefix for the whole equation, e.g. "[c] : atp + h2o -->
				// adp + pi".
				if (isSame) {
					String localeAbbr = localeMap.get(locale);

					if (localeAbbr == null) {
						localeAbbr = "c";
					}

					equation = "[" + localeAbbr + "] : ";
					String tag = "";
					for (String[] reactn : r.listOfReactants) {
						String sto = "";
						if (reactn[1] != null) {
							// Stoichiometry is printed only when it is not 1, in float form, e.g.
							// "(2.0) "; a missing value counts as 1.
							float stoNum = Float.parseFloat(reactn[1]);
							if (stoNum != 1) {
								sto = "(" + stoNum + ") ";
							}
						}
						Species sp = speciesMap.get(reactn[0]);
						String compound = reactn[0];
						if (sp != null) {
							compound = sp.id;
						}
						equation += tag + sto + compound;
						tag = " + ";
					}
					equation += reactStr;
					tag = "";
					for (String[] reactn : r.listOfProducts) {
						// Boundary products are left out of the equation.
						if (reactn[0].endsWith("_b"))
							continue;
						String sto = "";
						if (reactn[1] != null) {
							float stoNum = Float.parseFloat(reactn[1]);
							if (stoNum != 1) {
								sto = "(" + stoNum + ") ";
							}
						}
						Species sp = speciesMap.get(reactn[0]);
						String compound = reactn[0];
						if (sp != null) {
							compound = sp.id;
						}
						equation += tag + sto + compound;
						tag = " + ";
					}
				} else {
					// Mixed compartments: each compound carries its own tag, e.g. "glc_D[e] -->
					// glc_D[c]"; ids not found in speciesMap are printed raw with "[c]".
					String tag = "";
					for (String[] reactn : r.listOfReactants) {
						Species sp = speciesMap.get(reactn[0]);
						String sto = "";
						if (reactn[1] != null) {
							float stoNum = Float.parseFloat(reactn[1]);
							if (stoNum != 1) {
								sto = "(" + stoNum + ") ";
							}
						}

						if (sp == null) {
							equation += tag + sto + reactn[0] + "[c]";
						} else {
							String localeAbbr = localeMap.get(sp.compartment);
							if (localeAbbr == null) {
								localeAbbr = "c";
							}
							equation += tag + sto + sp.id + "[" + localeAbbr + "]";
						}
						tag = " + ";
					}
					equation += reactStr;
					tag = "";
					for (String[] reactn : r.listOfProducts) {
						if (reactn[0].endsWith("_b"))
							continue;
						Species sp = speciesMap.get(reactn[0]);

						String sto = "";
						if (reactn[1] != null) {
							float stoNum = Float.parseFloat(reactn[1]);
							if (stoNum != 1) {
								sto = "(" + stoNum + ") ";
							}
						}

						if (sp == null) {
							equation += tag + sto + reactn[0] + "[c]";
						} else {
							String localeAbbr = localeMap.get(sp.compartment);
							if (localeAbbr == null) {
								localeAbbr = "c";
							}
							equation += tag + sto + sp.id + "[" + localeAbbr + "]";
						}
						tag = " + ";
					}
				}

				REACTION_INDEX reactIdx = new REACTION_INDEX();
				reactIdx.ABBREVIATION.value(r.id);
				reactIdx.EQUATION.value(equation);

				if (r.gene_association != null) {
					// "(b1 and b2) or b3" becomes "(b1+b2),b3"; the replacement "\\+" yields a
					// literal plus.
					reactIdx.GENE.value(r.gene_association.replaceAll(" or ", ",").replaceAll(" and ", "\\+"));
				}

				reactIdx.NAME.value(r.name);
				reactIdx.SUBSYSTEM.value(r.subsystem);
				reactIdx.FILE_ID.value(fileId);
				// The REACTION_INDEX row and the INNERCELL_REACTION_INDEX row below share this row
				// number.
				reactIdx.ROW_NUM.value(reactionRow);
				res.insert(reactIdx);

				INNERCELL_REACTION_INDEX inReactIdx = new INNERCELL_REACTION_INDEX();
				inReactIdx.ABBREVIATION.value(r.id);
				inReactIdx.EQUATION.value(equation);
				if (r.gene_association != null) {
					inReactIdx.ASSOCIATION.value(r.gene_association.replaceAll(" or ", ",").replaceAll(" and ", "\\+"));
				}

				inReactIdx.NAME.value(r.name);
				inReactIdx.SUBSYSTEM.value(r.subsystem);
				inReactIdx.OBJECTIVE_COEFFICIENT.value(Float.valueOf(r.objective_coefficient).intValue());
				inReactIdx.LB.value(r.lower_bound);
				inReactIdx.UB.value(r.upper_bound);
				inReactIdx.FILE_ID.value(fileId);
				inReactIdx.ROW_NUM.value(reactionRow);
				res.insert(inReactIdx);

				reactionRow++;
			}
		}
	}

	public void insertGenes(int fileId, Connection conn, JTextArea textArea) throws Exception {
		REACTION_INDEX reactIdx = new REACTION_INDEX();
		HashSet<String> geneSet = new HashSet<String>();

		// res iterates the fetched rows and later inserts the genes; res2 is a separate Records
		// passed to GRUtil, so that lookup does not disturb res.
		Records res = new Records(conn);
		Records res2 = new Records(conn);

		res.fetch(reactIdx, reactIdx.FILE_ID.equal(fileId));
		while (res.next(reactIdx)) {
			String geneList = reactIdx.GENE.value();
			if (geneList != null) {
				// Splits on commas, plus signs and parentheses, with any spaces around them:
				// "(b1+b2),b3" gives "", "b1", "b2", "b3"; the empty token from the leading "(" is
				// skipped below.
				String[] geneArr = geneList.trim().split("(\\)* *, *\\(*) *|(\\)* *\\+ *\\(* *)|( *\\( *)|( *\\) *)");
				// The set keeps each gene once, even when several reactions name it.
				geneSet.addAll(Arrays.asList(geneArr));
			}
		}

		int row = 0;
		for (String gene : geneSet) {

			if (gene.trim().length() == 0)
				continue;

			GENE_INDEX geneIdx = new GENE_INDEX();
			geneIdx.LOCUS_NAME.value(gene);
			geneIdx.ROW_NUM.value(row);
			geneIdx.FILE_ID.value(fileId);

			// The value GRUtil returns for this gene and file is stored in the REACTION column.
			geneIdx.REACTION.value(GRUtil.cascadeReactionFromGene(gene, fileId, res2));
			res.insert(geneIdx);
			row++;
		}

	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		path += "/" + name;

		if ("/sbml/model/listOfSpecies/species".equals(path)) {
			String id = atts.getValue("id");
			// Ids ending in "_b" go only to BounderySet; other species keep a lowercased
			// compartment so it matches compMap keys.
			if (id.endsWith("_b")) {
				BounderySet.put(id, id);
			} else {
				speciesMap.put(id, new Species(id, atts.getValue("name"), atts.getValue("compartment").toLowerCase(),
						atts.getValue("formula"), atts.getValue("charge")));
			}
		} else if ("/sbml/model/listOfReactions/reaction".equals(path)) {
			crrReaction = new Reaction();
			crrReaction.id = atts.getValue("id");
			crrReaction.name = atts.getValue("name");
			// Only the exact value "true" makes a reaction reversible; a missing attribute gives
			// false.
			crrReaction.reversible = "true".equals(atts.getValue("reversible"));
		} else if ("/sbml/model/listOfReactions/reaction/listOfReactants/speciesReference".equals(path)) {
			// Each reference is stored as {species id, stoichiometry}; stoichiometry may be null.
			crrReaction.listOfReactants.add(new String[] { atts.getValue("species"), atts.getValue("stoichiometry") });
		} else if ("/sbml/model/listOfReactions/reaction/listOfProducts/speciesReference".equals(path)) {
			crrReaction.listOfProducts.add(new String[] { atts.getValue("species"), atts.getValue("stoichiometry") });
		} else if ("/sbml/model/listOfReactions/reaction/kineticLaw/listOfParameters/parameter".equals(path)) {
			// Bounds stay as strings; only the objective coefficient is parsed numerically later.
			String id = atts.getValue("id");
			if ("LOWER_BOUND".equals(id)) {
				crrReaction.lower_bound = atts.getValue("value");
			} else if ("UPPER_BOUND".equals(id)) {
				crrReaction.upper_bound = atts.getValue("value");
			} else if ("OBJECTIVE_COEFFICIENT".equals(id)) {
				crrReaction.objective_coefficient = atts.getValue("value");
			} else if ("FLUX_VALUE".equals(id)) {
				crrReaction.flux_value = atts.getValue("value");
			}
		} else if ("/sbml/model/listOfCompartments/compartment".equals(path)) {
			String compName = atts.getValue("name");
			if (compName != null) {
				// Compartments without a name are not mapped, so their species keep the
				// compartment id.
				compMap.put(atts.getValue("id").toLowerCase(), compName.toLowerCase());
			}
		}

	}

	@Override
	public void endElement(String uri, String name, String qName) {
		if ("/sbml/model/listOfReactions/reaction/notes/p".equals(path)) { // GENE_ASSOCIATION
			content = content.trim();
			// Both spellings are 17 characters long, so one substring length serves both:
			// "GENE_ASSOCIATION: b1 and b2" gives "b1 and b2".
			if (content.startsWith("GENE_ASSOCIATION:") || content.startsWith("GENE ASSOCIATION:")) {
				crrReaction.gene_association = content.substring("GENE_ASSOCIATION:".length()).trim();
			} else if (content.startsWith("SUBSYSTEM:")) {
				crrReaction.subsystem = content.substring("SUBSYSTEM:".length()).trim();
			}
		} else if ("/sbml/model/listOfReactions/reaction".equals(path)) {
			// The reaction is stored at its end tag, after its notes and parameters have been
			// read.
			reactionList.put(crrReaction.id, crrReaction);
		}
		// The segment is removed only after the checks above, since they match the closing
		// element's own path.
		path = path.substring(0, path.lastIndexOf("/"));
		content = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text can arrive in several chunks; they are joined whole and trimmed at the end tag.
		// content is cleared at every end tag.
		this.content += String.valueOf(ch, start, length);
	}

	/**
	 * Holds one non-boundary species; id is shortened in place by insertMotabolites while its map
	 * key is not.
	 */
	class Species {
		String id;
		String name;
		String compartment;
		String formula;
		String charge;

		Species(String pId, String pName, String pCompartment, String pFormula, String pCharge) {
			this.id = pId;
			this.name = pName;
			this.compartment = pCompartment;
			this.formula = pFormula;
			this.charge = pCharge;
		}
	}

	/**
	 * Collects one reaction's attributes, references, kinetic-law parameters and notes as SAX
	 * events arrive.
	 */
	class Reaction {
		String id;
		String name;
		boolean reversible;
		String subsystem;
		String gene_association;
		/**
		 * Entries are {species id, stoichiometry or null}, in document order.
		 */
		ArrayList<String[]> listOfReactants = new ArrayList<String[]>();
		ArrayList<String[]> listOfProducts = new ArrayList<String[]>();
		String lower_bound;
		String upper_bound;
		// A reaction without an OBJECTIVE_COEFFICIENT parameter is not in the objective.
		String objective_coefficient = "0";
		String flux_value;
	}

}
