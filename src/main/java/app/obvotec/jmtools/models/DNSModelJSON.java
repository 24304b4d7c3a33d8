/*
 * Gson holder for the DNS model list stored under the modelList key.
 */
package app.obvotec.jmtools.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DNSModelJSON {
    /**
     * Stays null when the key is missing from the JSON.
     */
    @SerializedName("modelList")
    @Expose
    private List<DNSModel> modelList = null;

    public List<DNSModel> getModelList() {
        return modelList;
    }


}
