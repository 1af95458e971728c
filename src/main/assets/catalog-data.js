// Catálogo embutido: usado até a primeira sincronização com a Parksnet salvar parksnet-catalogo.json.
window.TOURISM_CATALOG = [
  {
    "id": "snowland",
    "destino": "serra-gaucha",
    "slug": "snowland",
    "title": "Snowland",
    "category": "ingressos",
    "label": "Passeios e atrações",
    "summary": "Parque de neve indoor em Gramado, com pista de esqui, snowboard e patinação.",
    "location": "Gramado",
    "image": "https://myjcwvyyspwituevmdeu.supabase.co/storage/v1/object/public/produtos/snowland.jpg",
    "url": "https://parksnet.com.br/destino/serra-gaucha/snowland",
    "notice": "Confira valores, datas, inclusões, restrições e disponibilidade no site de compra.",
    "art": "avulsos"
  },
  {
    "id": "mini-mundo",
    "destino": "serra-gaucha",
    "slug": "mini-mundo",
    "title": "Mini Mundo",
    "category": "ingressos",
    "label": "Passeios e atrações",
    "summary": "Parque com réplicas em miniatura de construções do Brasil e do mundo, em Gramado.",
    "location": "Gramado",
    "image": "https://myjcwvyyspwituevmdeu.supabase.co/storage/v1/object/public/produtos/mini-mundo.jpg",
    "url": "https://parksnet.com.br/destino/serra-gaucha/mini-mundo",
    "notice": "Confira valores, datas, inclusões, restrições e disponibilidade no site de compra.",
    "art": "avulsos"
  },
  {
    "id": "olimpia--thermas-dos-laranjais",
    "destino": "olimpia",
    "slug": "thermas-dos-laranjais",
    "title": "Thermas dos Laranjais",
    "category": "ingressos",
    "label": "Passeios e atrações",
    "summary": "Parque aquático de águas termais em Olímpia, com piscinas e toboáguas.",
    "location": "Olímpia",
    "image": "https://myjcwvyyspwituevmdeu.supabase.co/storage/v1/object/public/produtos/thermas-dos-laranjais.jpg",
    "url": "https://parksnet.com.br/destino/olimpia/thermas-dos-laranjais",
    "notice": "Confira valores, datas, inclusões, restrições e disponibilidade no site de compra.",
    "art": "avulsos"
  }
];
window.TOURISM_CATALOG_META = { "fonte": "Parksnet", "itens": 3, "destinos": ["serra-gaucha", "olimpia"] };
