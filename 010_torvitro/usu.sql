-- The usu table that torvitro.Services' getUsuario reads, with a few rows to read back.
CREATE TABLE usu (
    id INTEGER PRIMARY KEY,
    nombre VARCHAR(100) NOT NULL,
    correo VARCHAR(100)
);
INSERT INTO usu (id, nombre, correo) VALUES (1, 'Ana Torres', 'ana.torres@example.com');
INSERT INTO usu (id, nombre, correo) VALUES (2, 'Luis Vargas', 'luis.vargas@example.com');
INSERT INTO usu (id, nombre, correo) VALUES (3, 'Rosa Quispe', NULL);
