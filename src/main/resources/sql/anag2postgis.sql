-- PostgreSQL with PostGIS: stations and sensors written by saveToPostGIS, in its column order.
CREATE TABLE IF NOT EXISTS centraline (
    db_id        integer NOT NULL,
    station_id   integer NOT NULL,
    name         varchar(128),
    the_geom     geometry(Point, 4326),
    id_fornitore integer,
    PRIMARY KEY (db_id, station_id)
);

CREATE TABLE IF NOT EXISTS sensori (
    sensor_id    integer NOT NULL,
    db_id        integer NOT NULL,
    station_id   integer NOT NULL,
    sensor_class integer NOT NULL,
    unit         varchar(32)
);
