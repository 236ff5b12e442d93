/*
 * Builds a scrolling text card for a scenic project. The layout is inflated once and its three
 * text views are cached in a holder tagged on the view. On each setup, the project name, location
 * and description are stripped of their field prefixes, URL-decoded as UTF-8 and shown.
 * dhiProjectName must be set before building, because setUpView reads it directly.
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

public class ScenicProjectDescriptionViewBuilder extends DHIProjectDetailsViewBuilder {

    protected String dhiProjectName;

    public ScenicProjectDescriptionViewBuilder(Context context, LatLng latLng, String strTag) {
        super(context, latLng, strTag);
    }

    /**
     * Returns the superclass builder type, so a chain can go on with the superclass's own setters.
     */
    public DHIProjectDetailsViewBuilder setDhiProjectName(String dhiProjectName){
        this.dhiProjectName = dhiProjectName;
        return this;
    }

    @Override
    protected View setUpView() {
        ViewHolder holder;

        // Only the first build inflates the layout and looks up the views; later builds recover
        // the cached holder from the view's tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.scenic_project_description,parent,false);


            holder.projectName = (TextView) convertView.findViewById(R.id.scenic_project_name);
            holder.projectLocation = (TextView) convertView.findViewById(R.id.scenic_project_location);
            holder.projectDescription = (TextView) convertView.findViewById(R.id.scenic_project_description);
            // Lets a long description scroll inside its TextView instead of being cut off.
            holder.projectDescription.setMovementMethod(new ScrollingMovementMethod());

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // For example, "Name:Old%20Mill" becomes "Old%20Mill" and then decodes to "Old Mill";
        // URLDecoder also turns '+' into a space.
        String value = dhiProjectName.replace("Name:","");
        try {
            value = URLDecoder.decode(value,"utf-8");
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        }

        holder.projectName.setText(value);


        // Every colon becomes a space, not only a leading label, so "Location:Route%201" ends up
        // as "Location Route 1".
        value = dhiProjectLocation.replace(":"," ");
        try {
            value = URLDecoder.decode(value,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        holder.projectLocation.setText(value);


        value = dhiProjectDescription.replace("Description:","");
        try {
            value = URLDecoder.decode(value,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        holder.projectDescription.setText(value);

        return  convertView;
    }
}
