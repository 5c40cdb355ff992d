/*
 * Draws one row per genotype, each with a name and a spinner of its phenotypes. Picking from the
 * spinner writes the choice back into that Genotype, so the shared list itself holds the
 * configuration.
 */
package obmemex.androidR.dig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;

public class GenotypeAdapter extends MainAdapter<Genotype> {
	private LayoutInflater 	mInflater;
	private Context con;
	
	public GenotypeAdapter(Context context, int textViewResourceId, ArrayList<Genotype> myList) {
		super(context, textViewResourceId, myList);
		this.con = context;
		this.myList = myList;
		this.selected = new ArrayList<Genotype>();
		this.mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	    
 	@Override
 	public View getView(final int genoPos, View convertView, ViewGroup parent) {
 		
 		if (convertView == null) {
 			// Rows are recycled, so the name, spinner adapter and listener are all reset on every
 			// call.
 			convertView = mInflater.inflate(R.layout.genotype_config_row, null);
 		}
 		
 		// Genotype
 		Genotype genotype = myList.get(genoPos);        
 		TextView item = (TextView)convertView.findViewById(R.id.pgx_genotype);    	
 		item.setText(myList.get(genoPos).name);
						
 		// PhenoType
 		Spinner spinner_pheno = (Spinner)convertView.findViewById(R.id.pgx_phenotype);
 		// Builds a new phenotype adapter for each row draw, because a recycled spinner may have
 		// shown another genotype.
 		SelectedPhenotypeAdapter phenoAdap = new SelectedPhenotypeAdapter(con, R.layout.genopheno_row, genotype.phenotypes);
 		phenoAdap.setDropDownViewResource(R.layout.pill_id_spinner_row);
 		spinner_pheno.setAdapter(phenoAdap);
 		 		
 		// Both selectedIndex and selectedPhenotype are set from the same position; the index is
 		// reused below to restore the spinner.
 		spinner_pheno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Genotype g = myList.get(genoPos);
				g.selectedIndex = position;
				g.selectedPhenotype = g.phenotypes.get(position); // range is index not text
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
 		});
 		// The listener is attached before the saved index is restored. So when the spinner reports
 		// that selection, selectedPhenotype is filled from the same index.
 		spinner_pheno.setSelection(genotype.selectedIndex);

    	
    	return convertView; 
 	}
}
