-- PostgreSQL with PostGIS: alert areas read by Interpolator_Thiessen_IQD (table named by the DEM service).
CREATE TABLE IF NOT EXISTS alert_areas (
    gid      serial PRIMARY KEY,
    the_geom geometry(MultiPolygon)
);
