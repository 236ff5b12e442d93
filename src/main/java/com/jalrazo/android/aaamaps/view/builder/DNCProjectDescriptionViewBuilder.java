/*
 * Builds a project description view. The layout is inflated once, and its text views are cached in
 * a holder stored as the view's tag. The name and location are then filled from the description
 * and location strings after their labels are stripped and they are URL-decoded.
 */
package com.jalrazo.android.aaamaps.view.builder;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DNCProjectDescriptionViewBuilder extends DHIProjectDetailsViewBuilder {

	public DNCProjectDescriptionViewBuilder(Context context, LatLng coordinate,
			String title) {
		super(context, coordinate, title);
	}

	@Override
	protected View setUpView() {
		
		ViewHolder holder;

		// Only the first call inflates; later calls reuse the cached view and its holder.
		if (convertView == null) {

	    	holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dnc_project_description, parent, false); 
			holder.projectName = (TextView) convertView.findViewById(R.id.dnc_project_name);
			holder.projectLocation = (TextView) convertView.findViewById(R.id.dnc_project_location);
			
			holder.projectLocation.setMovementMethod(new ScrollingMovementMethod());

			convertView.setTag(holder);					
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
        
        // Both strings must be set before this call. For example, "Description:Main+St%20Park"
        // becomes "Main St Park" once the label is removed and decoding turns + and %20 into
        // spaces.
        String projName = dhiProjectDescription.replace("Description:", "");
        
        try {
			projName = URLDecoder.decode(projName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
       
        holder.projectName.setText(projName);
        
        
        // Colons become spaces before decoding, so an encoded colon such as %3A still ends up as a
        // colon.
        String projLocaton = dhiProjectLocation.replace(":", " ");
        
        try {
			projLocaton = URLDecoder.decode(projLocaton, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        holder.projectLocation.setText(projLocaton);       

        return convertView;
	}
}
