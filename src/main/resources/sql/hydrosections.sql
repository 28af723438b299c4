-- MySQL (MariaDB): hydrographic sections and basins read by SectionAnagData.
CREATE DATABASE IF NOT EXISTS acrofourdata;

CREATE TABLE IF NOT EXISTS acrofourdata.hydrobacini (
    id   int PRIMARY KEY,
    name varchar(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS acrofourdata.hydrosections (
    id          int PRIMARY KEY,
    name        varchar(64) NOT NULL,
    bacino      int NOT NULL,
    comune      varchar(64),
    prov        varchar(8),
    regione     varchar(64),
    lon         float,
    lat         float,
    A           float,
    T           int,
    numSerbatoi float,
    CN          float,
    thr1        float,
    thr2        float,
    thr3        float
);
