/*
 * Identifies a content scope by platform, domain and organisation ids, and derives from them the
 * server URLs, storage paths and data loaders for that scope. The ids are final and set only by
 * the constructors; equality and hashing use all three. It travels between components as a
 * Parcelable: writeToParcel writes the ids as one string array in the order platform, domain,
 * organisation, and the Parcel constructor reads them back in that order. All URLs start from
 * AppConfig.baseUrl, read when each URL is built.
 */
package io.aida.plato;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import io.aida.plato.download.ContentLoader;
import io.aida.plato.util.StringUtils;

public class Level implements Parcelable {

    /**
     * Rebuilds a Level from a Parcel through the Parcel constructor; newArray returns an empty
     * array of the requested size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return createLevel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newLevelArray(size);
        }

        public Level createLevel(Parcel parcel) {
            return new Level(parcel);
        }

        public Level[] newLevelArray(int i) {
            return new Level[i];
        }
    };
    
    private final String platformId;
    private final String domainId;
    private final String organisationId;


    /**
     * equals and hashCode call methods on every id, so all three should be non-null for a Level
     * that is compared or hashed.
     */
    public static Level of(String platformId, String domainId, String organisationId){
        return new Level(platformId, domainId, organisationId);
    }


    private Level(String platformId, String domainId, String organisationId){
        this.platformId = platformId;
        this.domainId = domainId;
        this.organisationId = organisationId;
    }


    /**
     * Always throws, so a Level can only be made through of or the Parcel constructor.
     */
    private Level(){
        throw new RuntimeException("Why call me, eh, why??");
    }

    public String getOrganisationId() {
        return organisationId;
    }

    /**
     * Builds a new ContentLoader for this level on each call.
     */
    public ContentLoader getDataStore(Context context) {
        return new ContentLoader(context, this);
    }

    /**
     * Url to the organisation resource
     *
     * @return Url to the organisation resource
     **/

    public String getOrganisationUrl() {
        return buildOrganisationUrl();
    }

    private String buildOrganisationUrl() {
        // With ids p, d and o this gives baseUrl + "/platforms/p/domains/d/organisations/o.json".
        return String.format(
                AppConfig.baseUrl+"/platforms/%s/domains/%s/organisations/%s.json",
                platformId, domainId, organisationId);
    }

    public String getJsonUrl(String featureId, String resource){
        return buildResourceUrl(featureId, resource)+".json";
    }

    public String getFeatureJsonUrl(String resource){
        return buildResourceUrl(null, resource)+".json";
    }

    /**
     * A blank featureId gives the organisation path; otherwise feature_selections/<featureId> is
     * inserted before the resource. resource is joined into the format string itself, so a '%' in
     * it would be read as a format specifier.
     */
    public String buildResourceUrl(String featureId, String resource){
        if(StringUtils.isBlank(featureId)){
            return String.format(
                    AppConfig.baseUrl+"/platforms/%s/domains/%s/organisations/%s/"+resource,
                    platformId, domainId, organisationId);

        } else {
            return String.format(
                    AppConfig.baseUrl+"/platforms/%s/domains/%s/organisations/%s/feature_selections/%s/"+resource,
                    platformId, domainId, organisationId, featureId);
        }
    }

    public String buildPublishedUrl(String featureId, String resource, String before, String after, String count) {
        // Query values are inserted as given, with no URL encoding; after=5, before=10, count=20
        // appends "/published.json?after=5&before=10&count=20", and a null value appears as
        // "null".
        return String.format(buildResourceUrl(featureId, resource)+"/published.json?after=%s&before=%s&count=%s", after, before, count);
    }

    public String buildDraftsUrl(String featureId, String resource, String before, String after, String count){
        return String.format(buildResourceUrl(featureId, resource)+"/drafts.json?after=%s&before=%s&count=%s", after, before, count);
    }

    /**
     * The prefix is fixed and no id is included, so the key is the same for every level.
     */
    public String toOrganisationKey(String base) {
        return "organisation_" + base;
    }

    public String getOrganisationIdKey() {
        return "organisation_id";
    }

    public String getOrganisationPath(){
        // Omits the platform id, unlike the URLs.
        return "domains/"+ domainId +"/organisations/"+ organisationId;
    }

    @Override
    public String toString() {
        return "Level{" +
                "platformId='" + platformId + '\'' +
                ", domainId='" + domainId + '\'' +
                ", organisationId='" + organisationId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Level level = (Level) o;

        if (!platformId.equals(level.platformId)) return false;
        if (!domainId.equals(level.domainId)) return false;
        return organisationId.equals(level.organisationId);

    }

    @Override
    public int hashCode() {
        int result = platformId.hashCode();
        result = 31 * result + domainId.hashCode();
        result = 31 * result + organisationId.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[]{
                platformId, domainId, organisationId
        });
    }

    public Level(Parcel in) {
        String[] data = new String[3];
        // The array length must match the three strings written by writeToParcel, and their order
        // gives platform, domain, organisation.
        in.readStringArray(data);
        this.platformId = data[0];
        this.domainId = data[1];
        this.organisationId = data[2];
    }
}
