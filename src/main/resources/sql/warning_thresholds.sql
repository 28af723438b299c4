-- PostgreSQL with PostGIS: warning thresholds and one feature layer (geometry without SRID).
CREATE TABLE IF NOT EXISTS warning_thresholds (
    name          varchar(64) NOT NULL,
    value         real        NOT NULL,
    type          integer     NOT NULL DEFAULT 0,
    color         varchar(16) NOT NULL DEFAULT '0;0;0',
    sensor_id     integer     NOT NULL DEFAULT -1,
    db_id         integer     NOT NULL DEFAULT 0,
    feature_id    integer     NOT NULL DEFAULT -1,
    severity      integer     NOT NULL DEFAULT 0,
    sensor_class  integer     NOT NULL,
    feature_layer varchar(64)
);

CREATE TABLE IF NOT EXISTS warning_areas (
    feature_id integer PRIMARY KEY,
    the_geom   geometry
);
