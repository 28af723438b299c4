package Experience.Data.Curves.RatingCurves;

import Experience.Lib.Exceptions.ExpException;

/**
 * Reads the rating curves from the "Rating_Curves" registry key.
 */
public class Rating_CurvesSupplier extends RatingCurvesSupplier {

	public Rating_CurvesSupplier() throws ExpException {
		super();
	}

	public Rating_CurvesSupplier(int DBid) throws ExpException {
		super(DBid);
	}

	@Override
	protected String getRegistryRootKeyPath() {
		// Same loading as the parent, but from the Rating_Curves key.
		return "Data\\Rating_Curves\\";
	}
}
