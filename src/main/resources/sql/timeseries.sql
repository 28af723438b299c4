-- PostgreSQL: store of pg_TimeSeriesSupplier, one zlib-compressed serialized TimeSeriesIrr per row.
CREATE TABLE IF NOT EXISTS "Dati" (
    dateref             integer NOT NULL,
    nomesezione         varchar(128) NOT NULL,
    nomeproced          varchar(128) NOT NULL,
    nomescenario        varchar(128) NOT NULL,
    timestamp           integer NOT NULL,
    timestamp_insertion integer NOT NULL,
    gateway             varchar(128),
    ComprImage          bytea NOT NULL,
    UncompressSize      integer NOT NULL
);
